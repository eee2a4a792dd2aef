// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): thresholds for values that must stay high.
package com.sap.mona.api;

/**
 * Alerts when the value falls to a limit: green to yellow and yellow to red going down.
 */
public class FallbelowThresholds extends Thresholds {

    public FallbelowThresholds(int greenToYellow, int yellowToRed, int redToYellow, int yellowToGreen) {
        super(greenToYellow, yellowToRed, redToYellow, yellowToGreen);
    }

    boolean beyond(int value, int limit) {
        return value <= limit;
    }
}
