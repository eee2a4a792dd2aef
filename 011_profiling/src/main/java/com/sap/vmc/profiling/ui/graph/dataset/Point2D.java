package com.sap.vmc.profiling.ui.graph.dataset;

/**
 * <p>
 * A point on the drawing area in pixels, with the value it shows (null if
 * it shows none).
 * </p>
 */
public class Point2D {

    public int x, y;

    /**
     * This is null when the point shows no value. All fields are public and can be changed.
     */
    public Value2D relative;

    public Point2D(int x, int y, Value2D relative) {
        this.x = x;
        this.y = y;
        this.relative = relative;
    }
}
