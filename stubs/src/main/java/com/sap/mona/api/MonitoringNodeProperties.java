// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the properties of a node.
package com.sap.mona.api;

/**
 * A node's monitoring class (used by the central monitor, which is not here).
 */
public class MonitoringNodeProperties {

    public MonitoringNodeProperties(String mteClass) {
    }
}
