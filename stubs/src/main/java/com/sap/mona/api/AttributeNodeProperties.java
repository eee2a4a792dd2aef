// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the properties of an attribute node.
package com.sap.mona.api;

/**
 * An attribute's warm-up and inactive times and alert mode: the central monitor that would turn its
 * values into alerts with them is not here, so they are taken and not kept.
 */
public class AttributeNodeProperties extends MonitoringNodeProperties {

    public AttributeNodeProperties(String mteClass) {
        super(mteClass);
    }

    public void setWarmUpTime(int seconds) {
    }

    public void setInactiveTime(int seconds) {
    }

    public void setAlertMode(byte mode) {
    }
}
