package com.sap.vmc.profiling.ui.graph.dataset;

/**
 * <p/>
 * A value in the 2-dimensional space with an x- and an y-value holding the
 * coordinates.
 * </p>
 */
public class Value2D implements Comparable<Value2D> {

    /**
     * our values
     */
    public double x, y;

    /**
     * visibility flag
     */
    public boolean visible;

    /**
     * status of the value
     */
    public boolean emphasized;

    /**
     * <p/>
     * Creates a new Value with the given x- and y-values.
     * </p>
     *
     * @param x the x-value.
     * @param y the y-value.
     */
    public Value2D(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * <p/>
     * Creates a new Value with the given x- and y-values and an emphasized
     * status.
     * </p>
     *
     * @param x          the x-value.
     * @param y          the y-value.
     * @param emphasized the value's emphasized status.
     */
    public Value2D(double x, double y, boolean emphasized) {
        this(x, y);
        this.emphasized = emphasized;
    }

    /**
     * <p/>
     * Returns the text-representation of the value.
     * </p>
     *
     * @return the text-representation of the value.
     */
    public String toString() {
        return "([" + x + '|' + y + "] V=" + visible + ')';
    }

    /**
     * Only x takes part in the comparison, which keeps it consistent with equals. y and the flags
     * are ignored, so two values with the same x count as duplicates.
     */
    public int compareTo(Value2D o) {
        return x == o.x ? 0 : x < o.x ? -1 : 1;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality matches compareTo, which lets binarySearch and List.remove treat values with
        // the same x as the same value.
        return obj instanceof Value2D && x == ((Value2D) obj).x;
    }

    @Override
    public int hashCode() {
        // Values above Integer.MAX_VALUE are shifted down before the cast. The cast saturates
        // anyway, so equal x still gives an equal hash, and fractional x values that truncate to
        // the same integer share a hash.
        return (int) (x > Integer.MAX_VALUE ? x - Integer.MAX_VALUE : x);
    }
}
