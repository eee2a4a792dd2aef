// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): thresholds for values that must stay low.
package com.sap.mona.api;

/**
 * Alerts when the value reaches a limit: green to yellow and yellow to red going up; with two
 * limits the way back uses the same ones.
 */
public class ExceedThresholds extends Thresholds {

    public ExceedThresholds(int greenToYellow, int yellowToRed) {
        this(greenToYellow, yellowToRed, yellowToRed, greenToYellow);
    }

    public ExceedThresholds(int greenToYellow, int yellowToRed, int redToYellow, int yellowToGreen) {
        super(greenToYellow, yellowToRed, redToYellow, yellowToGreen);
    }

    boolean beyond(int value, int limit) {
        return value >= limit;
    }
}
