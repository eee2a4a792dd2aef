// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): thresholds for values that must stay high.
package com.sap.mona.api;

/**
 * Limits for alerts when the value falls (see Thresholds).
 */
public class FallbelowThresholds extends Thresholds {

    public FallbelowThresholds(int greenToYellow, int yellowToRed, int redToYellow, int yellowToGreen) {
    }
}
