// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): thresholds for values that must stay low.
package com.sap.mona.api;

/**
 * Limits for alerts when the value rises (see Thresholds).
 */
public class ExceedThresholds extends Thresholds {

    public ExceedThresholds(int greenToYellow, int yellowToRed) {
    }

    public ExceedThresholds(int greenToYellow, int yellowToRed, int redToYellow, int yellowToGreen) {
    }
}
