// Stand-in for the monitoring infrastructure (monitor tree of the system, held in memory): thresholds that turn a value into an alert.
package com.sap.mona.api;

/**
 * Green to yellow, yellow to red, red to yellow and yellow to green limits: a value passing a
 * limit changes the alert, so that the way back may have other limits than the way up.
 */
public abstract class Thresholds {

    final int greenToYellow;
    final int yellowToRed;
    final int redToYellow;
    final int yellowToGreen;

    Thresholds(int greenToYellow, int yellowToRed, int redToYellow, int yellowToGreen) {
        this.greenToYellow = greenToYellow;
        this.yellowToRed = yellowToRed;
        this.redToYellow = redToYellow;
        this.yellowToGreen = yellowToGreen;
    }

    /** Whether the value is past the limit in the direction that raises the alert. */
    abstract boolean beyond(int value, int limit);

    /** The alert for the value, coming from the previous alert. */
    AlertValue evaluate(int value, AlertValue previous) {
        if (previous == AlertValue.RED) {
            return beyond(value, redToYellow) ? AlertValue.RED
                    : beyond(value, yellowToGreen) ? AlertValue.YELLOW : AlertValue.GREEN;
        }
        if (previous == AlertValue.YELLOW) {
            return beyond(value, yellowToRed) ? AlertValue.RED
                    : beyond(value, yellowToGreen) ? AlertValue.YELLOW : AlertValue.GREEN;
        }
        return beyond(value, yellowToRed) ? AlertValue.RED
                : beyond(value, greenToYellow) ? AlertValue.YELLOW : AlertValue.GREEN;
    }
}
