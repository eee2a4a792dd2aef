// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): an attribute holding a status line.
package com.sap.mona.api;

/**
 * A status line attribute. Its reports (colour and text) go to the central monitor, which is not here.
 */
public class StatusLineAttribute extends MonitoringNode {

    StatusLineAttribute(MonitoringNode parent, String name) {
        super(parent, name);
    }

    public void report(AlertValue alert, String text) {
    }
}
