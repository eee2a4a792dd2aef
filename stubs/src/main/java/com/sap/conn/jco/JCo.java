// Stand-in for the RFC connector's global settings (com.sap.conn.jco): properties and trace listeners held in memory.
package com.sap.conn.jco;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JCo {

    private static final Properties PROPERTIES = new Properties();
    private static final List<JCoTraceListener> TRACE_LISTENERS = new CopyOnWriteArrayList<JCoTraceListener>();

    private JCo() {
    }

    public static void setProperty(String key, String value) {
        PROPERTIES.setProperty(key, value);
    }

    public static String getProperty(String key) {
        return PROPERTIES.getProperty(key);
    }

    /** The settings of the protocol layer under the connector; kept with the others. */
    public static void setMiddlewareProperty(String key, String value) {
        setProperty(key, value);
    }

    public static void addTraceListener(JCoTraceListener listener) {
        TRACE_LISTENERS.add(listener);
    }

    public static void removeTraceListener(JCoTraceListener listener) {
        TRACE_LISTENERS.remove(listener);
    }

    /** Hands a trace line to the listeners if its level is at most the property jco.trace_level (default 0). */
    public static void trace(int level, String message) {
        int traceLevel;
        try {
            traceLevel = Integer.parseInt(PROPERTIES.getProperty("jco.trace_level", "0").trim());
        } catch (NumberFormatException e) {
            traceLevel = 0;
        }
        if (level <= traceLevel) {
            for (JCoTraceListener listener : TRACE_LISTENERS) {
                listener.trace(level, message);
            }
        }
    }
}
