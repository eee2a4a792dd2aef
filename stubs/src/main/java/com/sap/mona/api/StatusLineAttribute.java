// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): an attribute holding a status line.
package com.sap.mona.api;

/**
 * A status line attribute: the last colour and text reported.
 */
public class StatusLineAttribute extends MonitoringNode {

    private AlertValue alert = AlertValue.GREEN;
    private String text = "";

    StatusLineAttribute(MonitoringNode parent, String name, XMIMessage description, StatusProperties properties) {
        super(parent, name, description, properties);
    }

    public synchronized void report(AlertValue alert, String text) {
        this.alert = alert;
        this.text = text;
    }

    public synchronized AlertValue getAlert() {
        return alert;
    }

    public synchronized String getText() {
        return text;
    }
}
