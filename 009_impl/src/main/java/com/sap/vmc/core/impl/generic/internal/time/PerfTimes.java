package com.sap.vmc.core.impl.generic.internal.time;

/**
 * The performance clock of a stock Java VM: its monotonic nano time, in microseconds.
 */
public class PerfTimes extends com.sap.vmc.core.internal.time.PerfTimes {

	public static class PerfTimesDelegateImpl implements PerfTimesDelegate {
		public long getTimeMicros() {
			// nanoTime has an arbitrary origin, so only differences between values mean anything.
			// The division drops sub-microsecond parts.
			return System.nanoTime() / 1000;
		}
	}

}
