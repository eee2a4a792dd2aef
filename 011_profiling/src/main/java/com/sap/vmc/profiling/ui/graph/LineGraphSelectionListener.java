package com.sap.vmc.profiling.ui.graph;

import com.sap.vmc.profiling.ui.graph.dataset.Value2D;

/**
 * A listener to the LineGraphContainer that can be informed about all changes
 * to the graph selection or the selection of a certain value within that graph.
 * 
 */
public interface LineGraphSelectionListener {
	/**
	 * Informs the listener that a new graph was selected for info display.
	 * 
	 * @param graph
	 *            the newly selected graph
	 */
	public void graphSelected(LineGraph graph);

	/**
	 * Informs the listener that a certain value was selected for information
	 * display.
	 * 
	 * @param graph
	 *            the graph containing the selected value
	 * @param value
	 *            the value that is selected
	 */
	public void valueSelected(LineGraph graph, Value2D value);
}
