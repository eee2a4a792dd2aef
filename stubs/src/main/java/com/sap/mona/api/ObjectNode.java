// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): a node of one monitored object.
package com.sap.mona.api;

/**
 * An object node: holds the attributes of one monitored object.
 */
public class ObjectNode extends MonitoringNode {

    ObjectNode(MonitoringNode parent, String name) {
        super(parent, name);
    }
}
