package com.sap.vmc.profiling.ui.graph.dataset;

import com.sap.vmc.profiling.ui.graph.renderer.Color;

import java.util.List;

/**
 * <p>
 * This is a simple interface to hold data that can be used for cartesian XY values.
 * </p>
 */
public interface XYGraphDataSet {

    /**
     * An enum for simple and custom graph types<br>
     *
     * <ul>
     * <li>SIMPLE
     * <p>Will draw a simple graph <br>
     *
     * <li>EMPHASIZED
     * <p>Will draw a simple graph with emphasize marks <br>
     *
     * <li>SIMPLE_FILLED
     * <p>Will draw a graph dense filled <br>
     *
     * <li>EMPHASIZED_FILLED
     * <p>Will draw a graph dense filled with emphasize marks <br>
     *
     * <li> SIMPLE_PATIAL_FILLED
     * <p>Will draw a graph partially filled <br>
     *
     * <li> EMPHASIZED_PARTIAL_FILLED
     * <p>Will draw a graph partially filled with emphasize marks <br>
     * </ul>
     */
    public enum GraphType {SIMPLE, EMPHASIZED,
        /**
         * SIMPLE_PATIAL_FILLED is spelled as it stands here. Renaming it would break every
         * reference to the constant.
         */
        SIMPLE_FILLED, EMPHASIZED_FILLED,
        SIMPLE_PATIAL_FILLED, EMPHASIZED_PARTIAL_FILLED};

    /**
     * <p>
     * Returns the name of the data set which is used for identification as well as being used in any UI
     * controls that are connected with the specific data set. This should therefore be a short reasonable
     * description of the data set which can be presented to the user as well.
     * </p>
     *
     * @return the name of the dataset.
     */
    public String getName();

    /**
     * <p>
     * Returns flag that determines if the data set is empty.
     * An empty dataset will not be drawed!.
     * </p>
     *
     * @return true if the dataset is empty, false it not.
     */
    public boolean isEmpty();

    /**
     * <p>
     * Returns a collection of all values for all points in this data set.
     * An empty collection will be returned if and only if the data set is empty.
     * </p>
     *
     * @return the List of Value2D objects which are the values of the data set.
     */
    public List<Value2D> getValues();

    /**
     * <p>
     * Determines the type of graph that should be drawn for this data set.
     * </p>
     *
     * @return the graph type.
     */
    public GraphType getType();

    /**
     * <p>
     * Returns the color that should be used to draw the graph line.
     * </p>
     *
     * @return the color of the graph line.
     */
    public Color getGraphColor();

    /**
     * <p>
     * Returns the color that should be used for drawing the points that have been emphasized. If the points
     * should not be differently colored this can be the same color as the graph color.
     * </p>
     *
     * @return the color of emphasized points.
     */
    public Color getValueColor();

    /**
     * <p>
     * Returns the color that should be used to fill the area below the fill level of the graph.
     * </p>
     *
     * @return the color used for filling the graph below the graph level.
     */
    public Color getFillColor();

    /**
     * <p>
     * This method allows the data set to prepare itself if more than one graphs from different data sets are drawn
     * in one view.
     * </p>
     */
    public void prepareForMultipleView();

    /**
     * <p>
     * This method allows the data set to prepare itself if only one graphs from the data set will be
     * drawn in the view.
     * </p>
     */
    public void prepareForSingleView();
}
