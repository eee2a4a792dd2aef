package com.sap.vmc.core.monitor.trace;

/**
 * This class stores a range used for class statistic tracing.
 */
public class AgeRange {
	/**
	 * The maximum age of an object.
	 */
	public final static int MAX_AGE = Integer.MAX_VALUE;
	/**
	 * Invariant kept by the constructor: 0 <= lower <= upper.
	 */
	private final int lower;
	private final int upper;
	
	/**
	 * Creates a new range. The lower boundery must not be bigger than the upper boundery.
	 *
	 * @param lower The lower boundery of the range.
	 * @param upper The upper boundery of the range.
	 * @throws IllegalArgumentException When the lower boundery is negative or bigger than the upper boundery.
	 */
	public AgeRange(int lower, int upper) {
		// The lower bound is checked first, so a call like (-1, -5) reports the negative lower
		// bound rather than the ordering.
		if (lower < 0) {
			throw new IllegalArgumentException("'lower' (" + lower + ") is < 0");
		} else if (upper < lower) {
			throw new IllegalArgumentException("'lower' (" + lower + ") is > " + "'upper' (" + upper + ")");
		}
		
		this.lower = lower;
		this.upper = upper;
	}
	
	/**
	 * Returns the lower boundery of the range.
	 * 
	 * @return The lower boundery.
	 */
	public int getLowerLimit() {
		return this.lower;
	}
	
	/**
	 * Returns the upper boundery of the range.
	 * 
	 * @return The upper boundery.
	 */
	public int getUpperLimit() {
		return this.upper;
	}

	/**
	 * The equals method.
	 * 
	 * @param obj The object to compare to.
	 * @return False if the other object is not an instance of AgeRange. When the instance of the other object is not
	 * 		null and its range is equal, the two ranges are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Exact class comparison rather than instanceof, so a subclass instance never equals an
		// AgeRange even with the same bounds.
		if (obj == null || !obj.getClass().equals(AgeRange.class))
			return false;
		
		AgeRange tmpRange = (AgeRange)obj;
		
		return (tmpRange.lower == lower && tmpRange.upper == upper);
	}
	
	/**
	 * The XOR value of the lower and the upper value.
	 * 
	 * @return The XOR value of the lower and the upper value.
	 */
	@Override
	public int hashCode() {
		// Ranges with swapped values collide, and any range with lower == upper hashes to 0; for
		// example (2, 5) and (5, 2) both give 7, though only the first is a valid range.
		return lower ^ upper;
	}
	
	/**
	 * The object as string.
	 * 
	 * @return The string representation.
	 */
	@Override
	public String toString() {
		return "AgeRange [lower=" + lower + ", upper=" + upper + "]";
	}
}
