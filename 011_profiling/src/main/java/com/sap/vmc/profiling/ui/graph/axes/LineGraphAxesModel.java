/*
 * Keeps the visible value range of a line graph's X and Y axes and converts between data values
 * and pixel offsets. updateAxesSize fits the range to the data and adds one raster step of
 * headroom at the top. adjustAxes zooms to a selected pixel rectangle and pushes the previous
 * range on an undo stack that unDo pops. Fitting, zooming, setting and undoing recompute the
 * raster, which is the spacing of the main scale marks, and then tell registered listeners which
 * axes changed.
 */
package com.sap.vmc.profiling.ui.graph.axes;

import com.sap.vmc.profiling.ui.graph.LineGraph;
import com.sap.vmc.profiling.ui.graph.dataset.Point2D;
import com.sap.vmc.profiling.ui.graph.dataset.Value2D;
import com.sap.vmc.profiling.ui.graph.dataset.XYGraphDataSet;

import java.util.List;

public class LineGraphAxesModel {

    /**
     * Visible bounds in data units, shared by the position conversions, the raster calculation and
     * the undo frames.
     */
    private double min_x;
    private double min_y;
    private double max_x;
    private double max_y;

    /**
     * Starts with inverted extremes; the raster fields stay 0 until a fit, a set or a raster
     * recalculation runs.
     */
    public LineGraphAxesModel() {
        resetAxesSize();
    }

    /**
     * Updates the axes size with the given graphs' point data sets
     *
     * @param data
     *            the graphs whose data sets contain the point values
     * @param width
     *            the width of the graph view
     * @param height
     *            the height of the graph view
     */
    public <T extends XYGraphDataSet> void updateAxesSize(List<LineGraph<T>> data, int width,
            int height) {
        resetAxesSize();
        
        // Only a graph with values lets the range come from data; an empty list also falls into
        // the default 0..10 branch below.
        boolean empty_graphs = true;
        for (LineGraph graph : data) {
            if(!graph.getDataSet().isEmpty()) {
                empty_graphs = false;
                break;
            }
        }
        
        if(empty_graphs) {
            min_y = 0;
            min_x = 0;
            max_y = 10;
            max_x = 10;
            recalculateAxesRaster(width, height);
        }
        else 
            for (LineGraph graph : data) {

                // Bounds accumulate across graphs because updateAxes only widens them, and empty
                // data sets are skipped inside it. The raster is recomputed and min snapped after
                // each graph, so the last non-empty graph decides the final raster.
                updateAxes(graph.getDataSet(), width, height); 

            }
        
        // Adds one raster step of headroom above the largest value, e.g. max 97 with raster 10
        // becomes 107.
        max_x += x_raster;
        max_y += y_raster;
        notifyBothAxisAdjusted();
        // Fitting replaces the range outright, so earlier zoom steps can no longer be undone.
        undo_stack.clear();
        
    }
    
    public <T extends XYGraphDataSet> void updateAxesSize(LineGraph<T> data, int width, int height) {
        resetAxesSize();
        
        // A null graph or an empty data set gets the same default 0..10 range as the list version.
        if(data==null || data.getDataSet().isEmpty()) {
            
            min_y = 0;
            min_x = 0;
            max_y = 10;
            max_x = 10;
            recalculateAxesRaster(width, height);
        }else updateAxes(data.getDataSet(), width, height); 
            
        
        max_x += x_raster;
        max_y += y_raster;
        notifyBothAxisAdjusted();
        undo_stack.clear();
    }

    /**
     * Inverted extremes make the first scanned value replace both min and max.
     */
    private void resetAxesSize() {
        min_x = Double.MAX_VALUE;
        min_y = Double.MAX_VALUE;
        max_x = -Double.MAX_VALUE;
        max_y = -Double.MAX_VALUE;
    }

    private void updateAxes(XYGraphDataSet data, int width, int height) {

        if (!data.isEmpty()) {
            // calculating the min and max values
            // of each dimension;
            for (Value2D val : data.getValues()) {
                // Plain min/max scan over every value of the data set, widening the current
                // bounds.
                if (min_x > val.x)
                    min_x = val.x;
                if (min_y > val.y)
                    min_y = val.y;
                if (max_x < val.x)
                    max_x = val.x;
                if (max_y < val.y)
                    max_y = val.y;
            }

            
            // if there is a dimension range of zero
            // raise the max value by its absolute value
            // or set it to 1 if the result is 0
            if (min_x == max_x)
                max_x += Math.abs(max_x);
            // Covers the zero results, e.g. the all-zero case leaves 0..0; the max becomes 1.
            if (max_x == 0)
                max_x = 1;
            if (min_y == max_y)
                max_y += Math.abs(max_y);
            if (max_y == 0)
                max_y = 1;

            // The raster depends on the final range and must exist before min can be snapped to
            // it.
            recalculateAxesRaster(width, height);

            // Moves min down to a raster multiple, e.g. 23 with raster 5 becomes 20; this widens
            // the range slightly without recomputing the raster.
            min_x -= min_x % x_raster;
            min_y -= min_y % y_raster;
        }

    }
    

    public void adjustAxes(int width, int height, Point2D p1, Point2D p2) {
        // Data units per pixel of the current view, e.g. a range of 100 over 200 pixels gives 0.5.
        double factor_x = getXRange() / width;
        double factor_y = getYRange() / height;

        // The old minimums are copied because min_x and min_y are overwritten before the maximums
        // are derived from them.
        double x_min = min_x;
        double y_min = min_y;

        // Saves the range before zooming so unDo can restore it.
        undo_stack.push(new StackFrame(min_x, min_y, max_x, max_y));

        // p1 and p2 are pixel offsets from the current minimum: with 0.5 per pixel, min 0, p1.x 40
        // and p2.x 120, the new X range is 20..60. On Y the minimum comes from p2.y and the
        // maximum from p1.y.
        min_x = factor_x * p1.x + x_min;
        max_x = factor_x * p2.x + x_min;

        min_y = factor_y * p2.y + y_min;
        max_y = factor_y * p1.y + y_min;

        recalculateAxesRaster(width, height);
        min_x -= min_x % x_raster;
        min_y -= min_y % y_raster;

        notifyBothAxisAdjusted();

    }

    /**
     * Shifts each axis by the distance of its minimum from a raster multiple while keeping the
     * range width; the raster is not recomputed and no undo frame is stored.
     */
    public void adjustAxisToReadableValues() {
        double delta = min_x % x_raster;
        min_x -= delta;
        max_x -= delta;

        delta = min_y % y_raster;
        min_y -= delta;
        max_y -= delta;

        notifyBothAxisAdjusted();
    }

    /**
     * Sets X bounds directly without snapping, recomputes only the X raster and notifies only X
     * listeners.
     */
    public void adjustXAxis(int width, double min, double max) {
        min_x = min;
        max_x = max;

        calculateXRasterSize(width);
        notifyXAxisAdjusted();
        undo_stack.clear();
    }

    public void adjustYAxis(int height, double min, double max) {

        min_y = min;
        max_y = max;
        calculateYRasterSize(height);
        notifyYAxisAdjusted();
        undo_stack.clear();

    }

    public boolean isVisible(int width, int height, Value2D value) {
        // Bounds are inclusive on both axes.
        return !(value.x < min_x || value.x > max_x || value.y < min_y || value.y > max_y) ? true
                : false;
    }

    public int getXPosition(int width, double x) {
        // Linear map from a value to a pixel offset from min_x, truncated by the int cast, e.g.
        // width 200, range 0..100 and x 25 give 50.
        return (int) (((double) width / getXRange()) * (x - min_x));
    }

    public int getYPosition(int height, double y) {
        // The offset grows with y from min_y; no flip to screen coordinates happens here.
        return (int) (((double) height / getYRange()) * (y - min_y));
    }

    public double getXValue(int width, int x) {
        // Inverse of getXPosition, e.g. pixel 50 at width 200 over 0..100 gives 25.
        double val = min_x + (getXRange() / width) * x;
        return val;
    }

    public double getYValue(int height, int y) {
        double val = min_y + (getYRange() / height) * y;
        return val;
    }

    public double getXRange() {
        return max_x - min_x;
    }

    public double getYRange() {
        return max_y - min_y;
    }

    public double getMinX() {
        return min_x;
    }

    public double getMaxX() {
        return max_x;
    }

    public double getMinY() {
        return min_y;
    }

    public double getMaxY() {
        return max_y;
    }

    /**
     * Snapshot of all four bounds taken by adjustAxes.
     */
    private static class StackFrame {
        double min_x;
        double min_y;
        double max_x;
        double max_y;

        public StackFrame(double min_x, double min_y, double max_x, double max_y) {
            this.min_x = min_x;
            this.min_y = min_y;
            this.max_x = max_x;
            this.max_y = max_y;
        }
    }

    /**
     * Only adjustAxes pushes; fitting, adjustXAxis and adjustYAxis clear it.
     */
    private java.util.Stack<StackFrame> undo_stack = new java.util.Stack<StackFrame>();

    /**
     * Restores the most recent pre-zoom range and recomputes both rasters for the given size; an
     * empty stack leaves everything unchanged.
     */
    public void unDo(int width, int height) {
        if (!undo_stack.empty()) {
            StackFrame frame = undo_stack.pop();

            min_x = frame.min_x;
            max_x = frame.max_x;
            calculateXRasterSize(width);

            min_y = frame.min_y;
            max_y = frame.max_y;
            calculateYRasterSize(height);
            notifyBothAxisAdjusted();
        }
    }

    /**
     * Spacing of the main scale marks in data units, normally the readable value covering at least
     * MIN_STEP pixels.
     */
    private double x_raster;
    private double y_raster;
    /**
     * Decimal digits that LineGraphAxis rounds the main captions to.
     */
    private int x_round;
    private int y_round;

    /**
     * The default adapter passes computed values through unchanged.
     */
    private RasterCalculationAdapter adaptor = new RasterCalculationAdapter() {

        public double adaptXRasterSize(double calculatedValue, double min, double max) {
            return calculatedValue;
        }

        public int adaptXRoundValue(int calculatedValue) {
            return calculatedValue;
        }

        public double adaptYRasterSize(double calculatedValue, double min, double max) {
            return calculatedValue;
        }

        public int adaptYRoundValue(int calculatedValue) {
            return calculatedValue;
        }

    };

    /**
     * Every raster calculation calls the adapter, so it must not be null; it takes effect from the
     * next recalculation.
     */
    public void setRasterAdaptor(RasterCalculationAdapter adapter) {
        this.adaptor = adapter;
    }

    public void recalculateAxesRaster(int width, int height) {
        calculateXRasterSize(width);
        calculateYRasterSize(height);
    }

    /**
     * Target minimum pixel distance between main scale marks.
     */
    private static final int MIN_STEP = 50;
    /**
     * Multipliers tried smallest first within one decade to get readable raster sizes.
     */
    private final double[] dec_row = { 1, 2, 2.5, 4, 5, 10 };

    /*
     * double res [0] = raster size, res[1] = round value
     */
    private double[] calculateRasterSize(int pixel_length, double value_range) {
        // A non-positive pixel length yields raster 50 and 2 decimals, whatever the range.
        if (pixel_length <= 0)
            return new double[] { MIN_STEP, 2.0 };

        double res[] = new double[] { 0.0, 0.0 };

        // Value span covered by MIN_STEP pixels; the raster becomes the first readable value at or
        // above it. value_range must be positive for the decade searches below to end.
        double step = ((double) value_range / (double) pixel_length * MIN_STEP);

        int n = 0;
        double min;
        // A step above 1 is placed in the decade 10^n..10^(n+1) and gets 1 decimal, e.g. range
        // 1000 over 400 pixels gives step 125, base 100 and raster 200.
        if (step > 1) {
            while (step < Math.pow(10, n) || step > Math.pow(10, n + 1))
                n++;
            min = Math.pow(10, n);
            res[1] = 1;
        } else {
            // A step up to 1 is placed in 10^-(n+1)..10^-n and gets n+2 decimals, e.g. range 0.3
            // over 300 pixels gives step 0.05, n 1, base 0.01, raster 0.05 and 3 decimals.
            while (step > (1 / Math.pow(10, n)) || step < (1 / Math.pow(10, n + 1)))
                n++;
            min = (1 / Math.pow(10, n + 1));
            res[1] = n + 2;
        }

        // Without a break the loop ends on multiplier 10, which still covers step because step
        // lies inside the decade.
        for (double row_member : dec_row) {
            res[0] = min * row_member;
            if (res[0] >= step)
                break;
        }

        return res;
    }

    private void calculateXRasterSize(int width) {
        double res[] = calculateRasterSize(width, getXRange());
        // The adapter sees the computed raster and the current bounds and may replace it; the
        // round value is truncated to int first.
        x_raster = adaptor.adaptXRasterSize(res[0], min_x, max_x);
        x_round = adaptor.adaptXRoundValue((int) res[1]);
    }

    private void calculateYRasterSize(int height) {
        double res[] = calculateRasterSize(height, getYRange());
        y_raster = adaptor.adaptYRasterSize(res[0], min_y, max_y);
        y_round = adaptor.adaptYRoundValue((int) res[1]);
    }

    public double getXAxisRasterSize() {
        return x_raster;
    }

    public double getYAxisRasterSize() {
        return y_raster;
    }

    public int getXAxisRoundingFactor() {
        return x_round;
    }

    public int getYAxisRoundingFactor() {
        return y_round;
    }

    /**
     * Listeners are called in registration order; a listener added twice is called twice.
     */
    private java.util.ArrayList<LineGraphAxisModelListener> listeners = new java.util.ArrayList<LineGraphAxisModelListener>();

    public void addAxisListener(LineGraphAxisModelListener listener) {
        listeners.add(listener);
    }

    public void removeAxisListener(LineGraphAxisModelListener listener) {
        listeners.remove(listener);
    }

    private void notifyXAxisAdjusted() {
        for (LineGraphAxisModelListener listener : listeners)
            listener.adjustedXAxis(this);
    }

    private void notifyYAxisAdjusted() {
        for (LineGraphAxisModelListener listener : listeners)
            listener.adjustedYAxis(this);
    }

    private void notifyBothAxisAdjusted() {
        for (LineGraphAxisModelListener listener : listeners)
            listener.adjustedBothAxis(this);
    }

    @Override
    public String toString() {

        // Debug text showing both ranges.
        return "X-AXIS [" + min_x + '|' + max_x + "]\n" + "Y-AXIS [" + min_y + '|' + max_y + ']';
    }

}
