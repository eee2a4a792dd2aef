// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): an attribute holding an occupation (percent of a capacity).
package com.sap.mona.api;

/**
 * A performance attribute whose values are percentages of a capacity.
 */
public class PerfOccupAttribute extends PerfValueAttribute {

    PerfOccupAttribute(MonitoringNode parent, String name) {
        super(parent, name);
    }
}
