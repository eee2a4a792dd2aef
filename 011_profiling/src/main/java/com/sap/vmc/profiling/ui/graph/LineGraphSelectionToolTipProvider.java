package com.sap.vmc.profiling.ui.graph;

import com.sap.vmc.profiling.ui.graph.dataset.Value2D;
import com.sap.vmc.profiling.ui.graph.dataset.XYGraphDataSet;

/**
 * An optional provider for custom tool tip strings at the moment when a value
 * in a graph is selected.
 * 
 * 
 */
public interface LineGraphSelectionToolTipProvider<T extends XYGraphDataSet> {
	/**
	 * Gets the tool tip string for the current selected value contained in the
	 * Value2D object. Lines of the tool tip are separated by '\n'. If null is
	 * returned, a default tool tip is shown.
	 * 
	 * @param graph
	 *            the graph containing the selected value
	 * @param selectedValue
	 *            the x-/y-value of that graph
	 * @return the string to display on the tool tip
	 */
	public String provideSelectedValueToolTip(LineGraph<T> graph, Value2D selectedValue);
}
