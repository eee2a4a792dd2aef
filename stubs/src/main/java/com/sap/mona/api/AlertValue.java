// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the alert colours.
package com.sap.mona.api;

/**
 * The alert value of an attribute: GREEN, YELLOW, RED.
 */
public final class AlertValue {

    public static final AlertValue GREEN = new AlertValue("GREEN");
    public static final AlertValue YELLOW = new AlertValue("YELLOW");
    public static final AlertValue RED = new AlertValue("RED");

    private final String name;

    private AlertValue(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
