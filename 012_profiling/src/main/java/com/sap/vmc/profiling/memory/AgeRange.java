/*
 * Immutable closed interval of non-negative int ages, from lower to upper with both ends included,
 * checked when it is built. It offers tests for whether it holds a single age or a whole range,
 * value equality, and an order by lower limit and then by upper limit. ClassStatCommand writes
 * each range as two ints and builds it again through this constructor, so ranges read from a
 * stream get the same checks.
 */
package com.sap.vmc.profiling.memory;

import java.io.Serializable;

public final class AgeRange implements Comparable<AgeRange>, Serializable {
    private static final long serialVersionUID = -5237113120743859537L;

    /**
     * Upper limit for an open-ended last range, which then takes in every age from its lower limit
     * upward.
     */
    public static final int MAX_AGE = Integer.MAX_VALUE;

    private final int lower;
    private final int upper;

    public AgeRange(int lower, int upper) {
        if (lower < 0) {
            throw new IllegalArgumentException("'lower' (" + lower + ") is < 0");
        }
        // Equal limits are allowed and give a range of one value; for example, (5, 5) contains
        // only 5.
        if (upper < lower) {
            throw new IllegalArgumentException("'lower' (" + lower + ") is > " + "'upper' (" + upper + ")");
        }
        this.lower = lower;
        this.upper = upper;
    }

    public int getLowerLimit() {
        return this.lower;
    }

    public int getUpperLimit() {
        return this.upper;
    }

    public boolean contains(int age) {
        return (age >= this.lower && age <= this.upper);
    }

    /**
     * True when the argument lies wholly inside this range; for example, 0-9 contains 2-5 but not
     * 5-12, and two equal ranges each contain the other.
     */
    public boolean contains(AgeRange ageRange) {
        return (this.lower <= ageRange.lower && this.upper >= ageRange.upper);
    }

    public boolean equals(Object obj) {
        if (obj instanceof AgeRange) {
            final AgeRange range = (AgeRange) obj;
            return (this.lower == range.lower && this.upper == range.upper);
        }
        return false;
    }

    /**
     * XOR of both limits agrees with equals, but different ranges can collide; for example, 1-2
     * and 0-3 both hash to 3.
     */
    public int hashCode() {
        return this.lower ^ this.upper;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("AgeRange(");
        sb.append(this.lower);
        sb.append('-');
        sb.append(this.upper);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Orders by lower limit first and by upper limit only on a tie, so 0-9 sorts before 0-19 and
     * 0-19 before 10-19; it returns 0 exactly when equals is true.
     */
    @Override
    public int compareTo(AgeRange other) {
        if (this.lower < other.lower) {
            return -1;
        }
        if (this.lower > other.lower) {
            return 1;
        }
        if (this.upper < other.upper) {
            return -1;
        }
        if (this.upper > other.upper) {
            return 1;
        }
        return 0;
    }
}
