// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the properties of a performance attribute.
package com.sap.mona.api;

/**
 * How many alerts to keep (type, maximum), the thresholds and the unit of the values.
 */
public class PerformanceProperties extends AttributeNodeProperties {

    final byte keepAlertsType;
    final int keepAlertsMax;
    final Thresholds thresholds;
    final String unit;

    public PerformanceProperties(String mteClass, byte keepAlertsType, int keepAlertsMax, Thresholds thresholds,
            String unit) {
        super(mteClass);
        if (keepAlertsMax < 0) {
            throw new IllegalArgumentException("negative number of alerts to keep");
        }
        this.keepAlertsType = keepAlertsType;
        this.keepAlertsMax = keepAlertsMax;
        this.thresholds = thresholds;
        this.unit = unit;
    }
}
