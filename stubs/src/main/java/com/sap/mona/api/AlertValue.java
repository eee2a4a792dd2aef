// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): the alert colours.
package com.sap.mona.api;

/**
 * The alert value of an attribute, in rising order GREEN, YELLOW, RED.
 */
public final class AlertValue {

    public static final AlertValue GREEN = new AlertValue("GREEN", 1);
    public static final AlertValue YELLOW = new AlertValue("YELLOW", 2);
    public static final AlertValue RED = new AlertValue("RED", 3);

    private final String name;
    final int level;

    private AlertValue(String name, int level) {
        this.name = name;
        this.level = level;
    }

    public String toString() {
        return name;
    }
}
