// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the alert colours.
package com.sap.mona.api;

/**
 * The alert value of an attribute: GREEN, YELLOW, RED.
 */
public final class AlertValue {

    public static final AlertValue GREEN = new AlertValue();
    public static final AlertValue YELLOW = new AlertValue();
    public static final AlertValue RED = new AlertValue();

    private AlertValue() {
    }
}
