package com.sap.vmc.profiling.ui.graph.dataset;

import com.sap.vmc.profiling.ui.graph.renderer.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * <p/>
 * A LineGraphDataSet is a simple implementation of a XYGraphDataSet. This
 * implementation is optimized for adding values sorted to the dataset. Adding
 * non-sorted values is supported, however, it drasticly decrease the speed of
 * that operation.
 * </p>
 */
public class LineGraphDataSet implements XYGraphDataSet {

    /**
     * the values of the data set.
     */
    private ArrayList<Value2D> values = new ArrayList<Value2D>();

    /*
     * the name of the dataset
     */
    private String name;

    /**
     * <p/>
     * Creates a LineGraphDataset with the given name.
     * </p>
     *
     * @param name the name of the dataset.
     */
    public LineGraphDataSet(String name) {
        this.name = name;
    }

    /**
     * <p/>
     * Adds the given value to the dataset. This method is equal to
     * addValue(x,y,false).
     * </p>
     *
     * @param x the x value.
     * @param y the y value.
     * @see #addValue(double,double,boolean)
     */
    public void addValue(double x, double y) {
        addValue(x, y, false);
    }

    /**
     * <p/>
     * Adds the given value to the dataset with the given emphasized status.
     * </p>
     *
     * @param x          the x value.
     * @param y          the y value.
     * @param emphasized the emphasized status of the value.
     */
    public void addValue(double x, double y, boolean emphasized) {
        // Values are ordered and matched by x alone, so a second value with an existing x replaces
        // the stored one, along with its y and emphasized flag.
        Value2D newValue = new Value2D(x, y, emphasized);
        // A non-negative index means a value with the same x already exists. A negative result
        // means the x is new.
        int index = Collections.binarySearch(values, newValue);
        if (index > -1) {
            values.set(index, newValue);
        } else {
            // The value is appended and the whole list is then re-sorted. Adding in ascending x
            // order leaves the list almost sorted, so this stays cheap, while out-of-order adds
            // cost a full sort each time.
            values.add(newValue);
            Collections.sort(values);
        }
    }

    /**
     * <p/>
     * Removes all values from the dataset.
     * </p>
     */
    public void removeAllValues() {
        values.clear();
    }

    /**
     * <p/>
     * Removes the first given number of values from the dataset.
     * </p>
     *
     * @param remove_count the number of values to remove from the dataset.
     */
    public void removeFirstValues(int remove_count) {
        int count = remove_count;
        // A count at or above the size clears everything at once, so the loop never reaches an
        // empty list. A negative count that is below the size makes the loop run past zero and try
        // to remove from an empty list.
        if (count < values.size()) {
            while (count-- != 0) {
                // Each removal at index 0 shifts the rest of the list down, so removing n values
                // costs n shifts.
                values.remove(0);
            }
        } else {
            values.clear();
        }
    }

    /**
     * <p/>
     * Examines at most the given number of values from the start of the
     * dataset and removes those with an x-value greater than or equal to
     * x_value.
     * </p>
     *
     * @param x_value      the x-value on which values are removed.
     * @param remove_count the number of values to examine.
     */
    public void removeValue(long x_value, int remove_count) {
        Iterator<Value2D> i = values.iterator();
        int count = remove_count;
        // Only the first remove_count values are examined, whether or not they get removed. A
        // count of 0 examines nothing.
        while (i.hasNext() && count-- != 0) {
            // The long x_value is widened to double for the comparison.
            if (i.next().x >= x_value) {
                i.remove();
            }
        }
    }

    /**
     * <p/>
     * Returns all values of the dataset.
     * </p>
     *
     * @return the values of the dataset.
     */
    public List<Value2D> getValues() {
        // This returns the live internal list, not a copy. Callers that add or reorder entries can
        // break the sorted order that binarySearch relies on.
        return values;
    }

    /**
     * <p/>
     * Returns the next value after the given value in respect to the x-axis.
     * </p>
     *
     * @param value the value for which the next value is requested.
     * @return the next value after the passed value in respect to the x-axis or
     * null if no next value could be found.
     */
    public Value2D getNext(Value2D value) {
        // The lookup matches by x only, so any Value2D with the same x finds the stored neighbour.
        // An x that is not present returns null rather than the closest following value.
        int index = Collections.binarySearch(values, value);
        if (index > -1 && index < values.size() - 1) {
            return values.get(index + 1);
        } else {
            return null;
        }
    }

    /**
     * <p/>
     * Returns the previous value before the given value in respect to the
     * x-axis.
     * </p>
     *
     * @param value the value for which the previous value is requested.
     * @return the previous value before the given value in respect to the
     * x-axis or null if no previous value can be found.
     */
    public Value2D getPrevious(Value2D value) {
        int index = Collections.binarySearch(values, value);
        // Index 0 has no predecessor, and a negative index means the x is not present, so both
        // return null.
        if (index > 0) {
            return values.get(index - 1);
        } else {
            return null;
        }
    }

    /**
     * <p/>
     * Returns the name of the dataset.
     * </p>
     *
     * @return the name of the dataset.
     */
    public String getName() {
        return name;
    }

    /**
     * <p/>
     * Returns if the dataset is empty, i.e. has fewer than two values to
     * display.
     * </p>
     *
     * @return true if the dataset is empty, false otherwise.
     */
    public boolean isEmpty() {
        // A single value counts as empty because a line needs at least two points.
        return values.size() <= 1;
    }

    // color of the graph line
    private Color cl_graph = Color.LIGHT_GRAY;

    // color of points
    private Color cl_value = Color.BLUE;

    /**
     * <p/>
     * Sets the graph color to the passed value.
     * </p>
     *
     * @param color the graph color of the dataset.
     */
    public void setGraphColor(Color color) {
        this.cl_graph = color;
    }

    /**
     * <p/>
     * Returns the graph color of the dataset.
     * </p>
     *
     * @return the graph color of the dataset.
     */
    public Color getGraphColor() {
        return this.cl_graph;
    }

    /**
     * <p/>
     * Sets the value color to the passed value.
     * </p>
     *
     * @param color the value color of the dataset.
     */
    public void setValueColor(Color color) {
        this.cl_value = color;
    }

    /**
     * <p/>
     * Returns the value color of the dataset.
     * </p>
     *
     * @return the value color of the dataset.
     */
    public Color getValueColor() {
        return this.cl_value;
    }

    /**
     * <p/>
     * Returns the fill color of the dataset.
     * </p>
     *
     * @return the fill color of the dataset.
     */
    public Color getFillColor() {
        // The fill colour is fixed and cannot be changed through a setter, unlike the graph and
        // value colours.
        return Color.YELLOW;
    }

    /**
     * <p/>
     * Returns the type of the data set.
     * </p>
     *
     * @return the data set type.
     */
    public GraphType getType() {
        // This always reports EMPHASIZED, so emphasized points get marks drawn but no fill is
        // used.
        return GraphType.EMPHASIZED;
    }

    /**
     * <p/>
     * Prepares the dataset for the display in a view together with other data
     * sets.
     * </p>
     */
    public void prepareForMultipleView() {
    }

    /**
     * <p/>
     * Prepares the data set for the single view in which only the given data
     * set is shown as an graph.
     * </p>
     */
    public void prepareForSingleView() {
    }
}
