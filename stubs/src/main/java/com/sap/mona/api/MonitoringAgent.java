// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the connection of a data supplier.
package com.sap.mona.api;

/**
 * Nodes can be created only while a data supplier is connected.
 */
public final class MonitoringAgent {

    private static String connected;

    private MonitoringAgent() {
    }

    public static synchronized void connect(String supplierName) {
        if (connected != null) {
            throw new IllegalStateException("data supplier " + connected + " is connected already");
        }
        connected = supplierName;
    }

    public static synchronized void disconnect() {
        connected = null;
    }

    static synchronized void checkConnected() {
        if (connected == null) {
            throw new IllegalStateException("no data supplier connected to the monitoring agent");
        }
    }
}
