/*
 * Builds a line chart from separate renderers for the plot, the two axes and, optionally, the
 * legend, and forwards calls to the parts. One LineGraphAxesModel is created here and shared by
 * the graph container and both axes, so ranges set through adjustXAxis or adjustYAxis apply to all
 * of them. When a legend renderer is given, the legend and the container register as listeners of
 * each other.
 */
package com.sap.vmc.profiling.ui.graph;

import com.sap.vmc.profiling.ui.graph.axes.LineGraphAxesModel;
import com.sap.vmc.profiling.ui.graph.axes.LineGraphAxis;
import com.sap.vmc.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.vmc.profiling.ui.graph.axes.RasterCalculationAdapter;
import com.sap.vmc.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.vmc.profiling.ui.graph.legend.LineGraphLegend;
import com.sap.vmc.profiling.ui.graph.renderer.Color;
import com.sap.vmc.profiling.ui.graph.renderer.Renderer;

import java.util.List;

public class LineGraphChart<T extends XYGraphDataSet> {
	
	/**
	 * Kept so that axis adjustments can pass the plot area's width and height.
	 */
	private Renderer graph_renderer;
	private LineGraphContainer<T> graph_container;
	private LineGraphAxesModel axis_model;
	/**
	 * Null when the chart is built with the three-renderer constructor; the methods that use the
	 * legend check for this.
	 */
	private LineGraphLegend legend;
	
	private LineGraphAxis x_axis;
	private LineGraphAxis y_axis;
	
	public LineGraphChart(Renderer graph_renderer, Renderer x_axis_renderer, Renderer y_axis_renderer) {
		this.graph_renderer = graph_renderer;
		axis_model = new LineGraphAxesModel();
		graph_container = new LineGraphContainer<T>(graph_renderer, axis_model);
		x_axis = new LineGraphAxis(x_axis_renderer, axis_model, 1);
		y_axis = new LineGraphAxis(y_axis_renderer, axis_model, 0);
	}
	
	public LineGraphChart(Renderer graph_renderer, Renderer x_axis_renderer, Renderer y_axis_renderer, Renderer legend_renderer) {
		this(graph_renderer, x_axis_renderer, y_axis_renderer);
		legend = new LineGraphLegend(legend_renderer);
		// Registration goes both ways, so legend events reach the container and container events
		// reach the legend.
		legend.addLegendListener(graph_container);
		graph_container.addLineGraphContainerListener(legend);
	}
	
	/**
	 * The axes are set up before the plot repaints. The legend repaints last, and only if it
	 * exists.
	 */
	public void refresh() {
		graph_container.initAxes();
		graph_container.repaintDrawingArea(null);
		if(legend != null)
			legend.repaintLegend();
	}
	
	public void appendGraph(T data) {
		graph_container.appendGraph(data);
	}
	
	public List<LineGraph<T>> getAllGraphs() {
		return graph_container.getAllGraphs();
	}
	
	public void removeAllGraphs() {
		graph_container.removeAllGraphs();
	}
	
	public void highlightXAxisValue(double x, double delta) {
		graph_container.highlightXAxisValue(x, delta);
	}
	
	public void highlightYAxisValue(double y, double delta) {
		graph_container.highlightYAxisValue(y, delta);
	}
	
	public void initAxes() {
		graph_container.initAxes();		
	}

	public void setRasterColor(Color color) {
		graph_container.setRasterColor(color);		
	}

	public void setRasterAdaptor(RasterCalculationAdapter adapter) {
		axis_model.setRasterAdaptor(adapter);
	}
	
	public void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
		graph_container.addLineGraphSelectionListener(listener);
	}
	
	public void removeLineGraphSelectionListener(LineGraphSelectionListener listener) {
		graph_container.removeLineGraphSelectionListener(listener);
	}
	
	public void addLineGraphSelectionToolTipProvider(LineGraphSelectionToolTipProvider<T> provider) {
		graph_container.addLineGraphSelectionToolTipProvider(provider);
	}

	/**
	 * Passes the plot renderer's width at call time together with the new range; adjustYAxis does
	 * the same with the height.
	 */
	public void adjustXAxis(double min, double max) {
		axis_model.adjustXAxis(graph_renderer.getWidth(), min, max);
	}

	public void adjustYAxis(double min, double max) {
		axis_model.adjustYAxis(graph_renderer.getHeight(), min, max);
	}

	public double getMaxXAxisValue() {
		return axis_model.getMaxX();
	}

	public double getMaxYAxisValue() {
		return axis_model.getMaxY();
	}

	public double getMinXAxisValue() {
		return axis_model.getMinX();
	}

	public double getMinYAxisValue() {
		return axis_model.getMinY();
	}
	
	public double getXAxisRasterSize() {
		return axis_model.getXAxisRasterSize();
	}
	
	public double getYAxisRasterSize() {
		return axis_model.getYAxisRasterSize();
	}
		
	public void addXAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
		x_axis.addAxisCaptionProvider(provider);
	}
	
	public void addYAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
		y_axis.addAxisCaptionProvider(provider);
	}

	/**
	 * Does nothing for a chart built without a legend renderer.
	 */
	public void setLegendBackground(Color color) {
		if(legend != null)
			legend.setLegendBackground(color);
	}

}
