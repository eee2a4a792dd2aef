// Stand-in for the RFC connector's global settings (com.sap.conn.jco): properties held in memory.
package com.sap.conn.jco;

import java.util.Properties;

public final class JCo {

    private static final Properties PROPERTIES = new Properties();

    private JCo() {
    }

    public static void setProperty(String key, String value) {
        PROPERTIES.setProperty(key, value);
    }

    /** The settings of the protocol layer under the connector; kept with the others. */
    public static void setMiddlewareProperty(String key, String value) {
        setProperty(key, value);
    }

    /** The program adds no trace listener to the connector, so there is none to remove. */
    public static void removeTraceListener(JCoTraceListener listener) {
    }
}
