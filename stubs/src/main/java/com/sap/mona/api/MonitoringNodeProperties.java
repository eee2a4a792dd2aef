// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the properties of a node.
package com.sap.mona.api;

/**
 * A node's monitoring class.
 */
public class MonitoringNodeProperties {

    final String mteClass;

    public MonitoringNodeProperties(String mteClass) {
        if (mteClass == null) {
            throw new IllegalArgumentException("monitoring class is null");
        }
        this.mteClass = mteClass;
    }
}
