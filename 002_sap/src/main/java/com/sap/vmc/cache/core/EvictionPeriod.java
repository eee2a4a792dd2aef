package com.sap.vmc.cache.core;

import java.io.Serializable;

/**
 * The period by which an absolute eviction time repeats.
 */
public class EvictionPeriod implements Serializable {

	private static final long MINUTE = 60L * 1000L;

	public static final EvictionPeriod HOURLY = new EvictionPeriod(0, 1, 0);

	public static final EvictionPeriod DAILY = new EvictionPeriod(1, 0, 0);

	public static final EvictionPeriod WEEKLY = new EvictionPeriod(7, 0, 0);

	private final long milliSeconds;

	public EvictionPeriod(long milliSeconds) {
		this.milliSeconds = milliSeconds;
	}

	public EvictionPeriod(int day, int hour, int minute) {
		// From day * 24L on, the sum is a long, so large day counts do not overflow int. For
		// example, (1, 2, 30) gives ((1 * 24 + 2) * 60 + 30) * 60000 = 95,400,000 ms.
		this(((day * 24L + hour) * 60L + minute) * MINUTE);
	}

	public long getMilliSeconds() {
		return milliSeconds;
	}

	public boolean equals(Object anObject) {
		return anObject instanceof EvictionPeriod
			&& ((EvictionPeriod) anObject).milliSeconds == milliSeconds;
	}

	public int hashCode() {
		// Folds the high and low 32 bits together; equal periods give equal hashes.
		return (int) (milliSeconds ^ (milliSeconds >>> 32));
	}

	public String toString() {
		return milliSeconds + "ms";
	}
}
