// Stand-in for the RFC connector's global settings (com.sap.conn.jco): the program sets only trace levels, and the
// stand-in writes no connector trace, so the settings are taken and not kept.
package com.sap.conn.jco;

public final class JCo {

    private JCo() {
    }

    /** A setting of the connector (the program sets jco.trace_level): not kept. */
    public static void setProperty(String key, String value) {
    }

    /** A setting of the protocol layer under the connector (the program sets jrfc.trace): not kept. */
    public static void setMiddlewareProperty(String key, String value) {
    }

    /** The program adds no trace listener to the connector, so there is none to remove. */
    public static void removeTraceListener(JCoTraceListener listener) {
    }
}
