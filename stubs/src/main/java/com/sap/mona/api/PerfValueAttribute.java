// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): an attribute holding performance values.
package com.sap.mona.api;

/**
 * A performance value attribute. Its reports go to the central monitor, which is not here.
 */
public class PerfValueAttribute extends MonitoringNode {

    PerfValueAttribute(MonitoringNode parent, String name) {
        super(parent, name);
    }

    public void report(int value) {
    }
}
