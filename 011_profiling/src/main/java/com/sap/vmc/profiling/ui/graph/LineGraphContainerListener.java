package com.sap.vmc.profiling.ui.graph;

import com.sap.vmc.profiling.ui.graph.dataset.XYGraphDataSet;

import java.util.ArrayList;

/**
 * A listener to the LineGraphContainer that can be informed about all changes
 * to the graphs in it.
 * 
 */
public interface LineGraphContainerListener<T extends XYGraphDataSet> {
	/**
	 * Informs the listener that a graph was just appended to the container.
	 * 
	 * @param graph
	 *            the newly appended graph
	 */
	public void appendedGraph(LineGraph<T> graph);

	/**
	 * Informs the listener that a graph was just removed from the container.
	 * 
	 * @param graph
	 *            the removed graph
	 */
	public void removedGraph(LineGraph<T> graph);

	/**
	 * Informs the listener that all graphs were just removed from the
	 * container.
	 * 
	 * @param removedGraphs
	 *            all removed graphs
	 */
	public void removedAllGraphs(ArrayList<LineGraph<T>> removedGraphs);
}
