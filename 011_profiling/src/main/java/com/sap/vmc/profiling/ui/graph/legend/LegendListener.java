package com.sap.vmc.profiling.ui.graph.legend;

/**
 * <p/>
 * This interface should be implemented by any class that wants to receive
 * notifications about user interactions (e.g. selections) within a GraphLegend
 * </p>
 */
public interface LegendListener {

    /**
     * <p/>
     * This method is inkoved when an LegendItem was selected by the user.
     * </p>
     *
     * @param selectedItem the item which was selected.
     */
    public void itemSelected(LegendItem selectedItem);

    /**
     * <p>
     * This method is invoked when the mouse is moved over an legend item.
     * </p>
     *
     * @param selectedItem the item over which the mouse was moved.
     */
    public void mouseOver(LegendItem selectedItem);
}
