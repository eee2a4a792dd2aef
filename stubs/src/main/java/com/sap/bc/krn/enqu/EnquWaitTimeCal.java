// Stand-in for the enqueue client's calculation of the wait between retries of a lock request; the
// client uses the wait time parameters (see EnquLocktableClient.setWaitTimeParameter).
package com.sap.bc.krn.enqu;

/**
 * The wait before retry n: min + gradient * n milliseconds, at most max.
 */
public class EnquWaitTimeCal {

    private final int min;
    private final int max;
    private final double gradient;

    public EnquWaitTimeCal(int min, int max, double gradient) {
        this.min = min;
        this.max = max;
        this.gradient = gradient;
    }

    public int getWaitTime(int retry) {
        return (int) Math.min(max, min + gradient * retry);
    }
}
