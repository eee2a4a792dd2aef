/*
 * Encodes times as int stamps of whole seconds since the epoch shifted down by 2^31, so 2^32
 * seconds fit the signed range. It holds SQL that reads the largest stamp in the modules table by
 * number, component, name or LIKE pattern. getNew derives a stamp above a known maximum, and
 * Number pairs a number with a stamp as a value key.
 */
package com.sap.vmc.classload.impl.protocol.vmcdb;

public class Stamp {

	static final String TBL_MODULES = "SVMCRT_MODULES";

	public static final String MAX_STAMP_NUM =
			"SELECT MAX(stamp) FROM " + TBL_MODULES + " WHERE " + " num = ?";

	public static final String MAX_STAMP_ANY =
			"SELECT MAX(stamp) FROM " + TBL_MODULES + " WHERE " + " comp_name = ?";

	public static final String MAX_STAMP_ONE =
			"SELECT MAX(stamp) FROM " + TBL_MODULES + " WHERE " + " comp_name = ?" + " AND "
					+ " name = ?";

	public static final String MAX_STAMP_WILD =
			"SELECT MAX(stamp) FROM " + TBL_MODULES + " WHERE " + " comp_name = ?" + " AND "
					+ " name LIKE ? ESCAPE '^'";

	public static int fromMillis(final long millis) {
		// Example: 2147483648000 ms maps to 0, and 0 ms maps to Integer.MIN_VALUE. Sub-second
		// parts are dropped, so toMillis(fromMillis(1500)) is 1000.
		if (0 <= millis && millis < (1L << 32) * 1000) {
			/*
			 * Convert milliseconds into seconds and shift them into the signed int range
			 * from -2^31 to (2^31 - 1).
			 */
			return (int) (millis / 1000 - (1L << 31));
		}
		throw new RuntimeException("42");
	}

	public static long toMillis(final int stamp) {
		return ((long) stamp + (1L << 31)) * 1000;
	}

	public static int getNew(final int maxStamp) {
		int newStamp = fromMillis(System.currentTimeMillis());
		// The stamp must rise above maxStamp: with maxStamp 100 and a current stamp of 90, the
		// result is 101. A stamp of 0 is never returned; it becomes 1.
		if (maxStamp >= newStamp) {
			if (maxStamp == Integer.MAX_VALUE) {
				throw new RuntimeException("42");
			}
			newStamp = maxStamp + 1;
		}
		return newStamp == 0 ? 1 : newStamp;
	}

	public static class Number {

		public final int mNumber;
		public final int mStamp;

		public Number(final int number, final int stamp) {
			mNumber = number;
			mStamp = stamp;
		}

		@Override
		public int hashCode() {
			return mNumber ^ mStamp;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj instanceof Number) {
				Number n = (Number) obj;
				return this.mNumber == n.mNumber && this.mStamp == n.mStamp;
			}
			return false;
		}
	}
}
