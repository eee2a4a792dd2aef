// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the properties of an attribute node.
package com.sap.mona.api;

/**
 * An attribute's times (seconds): no alert during the warm-up time after creation; after the
 * inactive time without a report the attribute counts as inactive. The alert mode says how values are
 * turned into alerts (4: reported colour only).
 */
public class AttributeNodeProperties extends MonitoringNodeProperties {

    int warmUpTime;
    int inactiveTime;
    byte alertMode;

    public AttributeNodeProperties(String mteClass) {
        super(mteClass);
    }

    public void setWarmUpTime(int seconds) {
        warmUpTime = seconds;
    }

    public void setInactiveTime(int seconds) {
        inactiveTime = seconds;
    }

    public void setAlertMode(byte mode) {
        alertMode = mode;
    }
}
