// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the properties of a performance attribute.
package com.sap.mona.api;

/**
 * How many alerts to keep, the thresholds and the unit of the values (used by the central monitor,
 * which is not here).
 */
public class PerformanceProperties extends AttributeNodeProperties {

    public PerformanceProperties(String mteClass, byte keepAlertsType, int keepAlertsMax, Thresholds thresholds,
            String unit) {
        super(mteClass);
    }
}
