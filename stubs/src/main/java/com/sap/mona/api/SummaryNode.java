// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): a node that sums up the alerts below it.
package com.sap.mona.api;

/**
 * A summary node: groups the nodes below it.
 */
public class SummaryNode extends MonitoringNode {

    SummaryNode(MonitoringNode parent, String name) {
        super(parent, name);
    }
}
