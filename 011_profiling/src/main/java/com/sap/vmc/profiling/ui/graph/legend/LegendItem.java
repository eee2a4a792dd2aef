package com.sap.vmc.profiling.ui.graph.legend;

import com.sap.vmc.profiling.ui.graph.renderer.Color;

/**
 * <p>
 * This interface must be realized by class that shall be represented through a
 * legend.
 * </p>
 */
public interface LegendItem {

    /**
     * <p>
     * Returns the text that shall be used in the legend for this legend item.
     * </p>
     *
     * @return the text of the legend item.
     */
    public String getItemText();

    /**
     * <p/>
     * Returns the color that shall used for displaying the LegendItem.
     * </p>
     *
     * @return the color of the represented item.
     */
    public Color getItemColor();
}
