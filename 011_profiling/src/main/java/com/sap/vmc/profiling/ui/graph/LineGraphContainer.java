package com.sap.vmc.profiling.ui.graph;

import com.sap.vmc.profiling.ui.graph.axes.LineGraphAxesModel;
import com.sap.vmc.profiling.ui.graph.axes.LineGraphAxisModelListener;
import com.sap.vmc.profiling.ui.graph.dataset.Point2D;
import com.sap.vmc.profiling.ui.graph.dataset.Value2D;
import com.sap.vmc.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.vmc.profiling.ui.graph.legend.LegendItem;
import com.sap.vmc.profiling.ui.graph.legend.LegendListener;
import com.sap.vmc.profiling.ui.graph.renderer.Color;
import com.sap.vmc.profiling.ui.graph.renderer.Renderer;
import com.sap.vmc.profiling.ui.graph.renderer.RendererActionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A LineGraphContainer contains an area with multiple graphs consisting of
 * Value2D entries. The graphs have a user interaction element and can be zoomed
 * into with the mouse.
 * 
 */
public class LineGraphContainer<T extends XYGraphDataSet> implements RendererActionListener, LegendListener,
		LineGraphAxisModelListener {

	// All variables needed by the container to do its work.
	private Renderer renderer;
	private LineGraphAxesModel axes_model;
	private ArrayList<LineGraph<T>> graphs = new ArrayList<LineGraph<T>>();
	private LineGraph<T> selected_graph;

	/**
	 * Constructs a LineGraphContainer with an associated renderer and axes
	 * model. The renderer draws the displayed data and the appropriate
	 * interface for user interaction. The axes model uses the renderer drawing
	 * area for evaluation of the concrete axes scale parameter to print the
	 * axes scale.
	 * 
	 * @param renderer
	 *            the associated renderer
	 * @param axes_model
	 *            the associated axes model
	 */
	public LineGraphContainer(Renderer renderer, LineGraphAxesModel axes_model) {
		super();
		this.renderer = renderer;
		this.axes_model = axes_model;

		// Listen to renderer actions and adjust axis related in any case.
		this.renderer.addRendererActionListener(this);
		// Registering with the axes model means every axis change triggers a full repaint through
		// repaintGraphs.
		this.axes_model.addAxisListener(this);
	}

	/**
	 * Generates a appends a newly generated graph to the graph Collection in
	 * this container from the passed dataset.
	 * 
	 * @param data
	 *            the dataset contained in this graph
	 */
	public void appendGraph(T data) {
		LineGraph<T> graph = new LineGraph<T>(data);
		this.graphs.add(graph);
		this.notifyAppendedGraph(graph);
	}

	/**
	 * Returns all graphs to be drawn within this container.
	 * 
	 * @return all graphs of this container
	 */
	public List<LineGraph<T>> getAllGraphs() {
		// This returns the live internal list, so callers can change the container's graphs
		// directly without any listener being notified.
		return this.graphs;
	}

	/**
	 * Removes all graphs from this container at once from the graph Collection.
	 */
	public void removeAllGraphs() {
		// An empty container returns early, so listeners are never told that zero graphs were
		// removed.
		if (this.graphs.size() == 0) {
			return;
		}
		// The old list is handed to listeners while the container already points to a fresh empty
		// one. This keeps listeners from seeing later appends in the removed list.
		ArrayList<LineGraph<T>> save_graphs = this.graphs;
		this.graphs = new ArrayList<LineGraph<T>>();
		// The selection is cleared before the axes are resized for the now empty list, as the
		// resize repaints, and before listeners are notified.
		this.selected_graph = null;
		this.axes_model.updateAxesSize(this.graphs, this.renderer.getWidth(), this.renderer.getHeight());
		this.notifyRemovedAllGraphs(save_graphs);
	}

	/**
	 * Resets the axes adjustments to the default sizes needed by the currently
	 * selected graph or the complete Collection of them.
	 */
	public void initAxes() {
		if (this.selected_graph != null) {
			this.axes_model.updateAxesSize(this.selected_graph, this.renderer.getWidth(), this.renderer.getHeight());
		} else {
			this.axes_model.updateAxesSize(this.graphs, this.renderer.getWidth(), this.renderer.getHeight());
		}
	}

	/**
	 * Marks the position of a special x-axis value with a vertical line and
	 * arrows on both sides.
	 * 
	 * @param x
	 *            position with the x-axis system
	 * @param delta
	 *            set range around position to is used to adjust the view
	 */
	public void highlightXAxisValue(double x, double delta) {
		// The x axis is first zoomed to x plus or minus delta, so the marker position is computed
		// in the new scale.
		this.axes_model.adjustXAxis(this.renderer.getWidth(), x - delta, x + delta);
		int x_position = this.axes_model.getXPosition(this.renderer.getWidth(), x);
		int height = this.renderer.getHeight();
		this.renderer.setForeground(Color.GRAY);
		// The dashes run from the bottom edge past the top, down to -20, so the line covers the
		// whole height. Each dash is 4 pixels long, repeating every 10 pixels.
		for (int i = height; i > -20; i -= 10) {
			this.renderer.drawLine(x_position, i, x_position, i + 4);
		}

		// Draws four arrows pointing at the line, at the bottom and at the top.
		drawRArrow(x_position - 10, height - 6);
		drawLArrow(x_position + 10, height - 6);
		drawRArrow(x_position - 10, 10);
		drawLArrow(x_position + 10, 10);
		this.renderer.showScreenBuffer();
	}

	// Draws a small filled arrow pointing to the right.
	private void drawRArrow(int x, int y) {
		int[] arrow = new int[10];
		arrow[0] = x;
		arrow[1] = y;
		arrow[2] = x + 5;
		arrow[3] = y;
		arrow[4] = x + 8;
		arrow[5] = y - 2;
		arrow[6] = x + 5;
		arrow[7] = y - 4;
		arrow[8] = x;
		arrow[9] = y - 4;
		this.renderer.setBackground(Color.LIGHT_GRAY);
		this.renderer.fillPolygon(arrow);
		// These y values are reassigned with the same values before the outline is drawn. The fill
		// and the outline share one polygon.
		arrow[1] = y;
		arrow[3] = y;
		arrow[5] = y - 2;
		arrow[7] = y - 4;
		arrow[9] = y - 4;
		this.renderer.setForeground(Color.GRAY);
		this.renderer.drawPolygon(arrow);
	}

	// Draws a small filled arrow pointing to the left.
	private void drawLArrow(int x, int y) {
		int[] arrow = new int[10];
		arrow[0] = x;
		arrow[1] = y;
		arrow[2] = x - 5;
		arrow[3] = y;
		arrow[4] = x - 8;
		arrow[5] = y - 2;
		arrow[6] = x - 5;
		arrow[7] = y - 4;
		arrow[8] = x;
		arrow[9] = y - 4;
		this.renderer.setBackground(Color.LIGHT_GRAY);
		this.renderer.fillPolygon(arrow);
		arrow[1] = y;
		arrow[3] = y;
		arrow[5] = y - 2;
		arrow[7] = y - 4;
		arrow[9] = y - 4;
		this.renderer.setForeground(Color.GRAY);
		this.renderer.drawPolygon(arrow);
	}

	/**
	 * Marks the position of a special y-axis value with a horizontal line.
	 * 
	 * @param y
	 *            position with the y-axis system
	 * @param delta
	 *            set range around position to is used to adjust the view
	 */
	public void highlightYAxisValue(double y, double delta) {
		this.axes_model.adjustYAxis(this.renderer.getHeight(), y - delta, y + delta);
		int y_position = this.axes_model.getYPosition(this.renderer.getHeight(), y);
		this.renderer.setForeground(new Color(255, 220, 220));
		for (int i = this.renderer.getWidth(); i > -20; i -= 20) {
			this.renderer.drawLine(i, y_position, i + 15, y_position);
		}
		this.renderer.showScreenBuffer();
	}

	/**
	 * Reverts the last adjustment of the axes.
	 */
	public void unDoZoomSelection() {
		this.axes_model.unDo(this.renderer.getWidth(), this.renderer.getHeight());
	}

	// The light gray is the default raster color for the background of the
	// graph map.
	private Color raster_color = Color.LIGHT_GRAY;

	/**
	 * Sets the raster color to a certain given value.
	 * 
	 * @param color
	 *            the raster color to set for this container
	 */
	public void setRasterColor(Color color) {
		this.raster_color = color;
	}

	// Draws a raster background for the line graph to make reading easier.
	private void drawRasterLines(Color color) {
		// The size of the arrays is determined by the range of the x-axis and
		// the x-axis raster size.
		int[] x_raster = new int[(int) (this.axes_model.getXRange() / this.axes_model.getXAxisRasterSize())];
		for (int i = 0; i < x_raster.length; i++) {
			double value = this.axes_model.getMinX() + this.axes_model.getXAxisRasterSize() * (i + 1);
			x_raster[i] = this.axes_model.getXPosition(this.renderer.getWidth(), round(value, this.axes_model
					.getXAxisRoundingFactor()));
		}

		// The size of the arrays is determined by the range of the y-axis and
		// the y-axis raster size.
		int[] y_raster = new int[(int) (this.axes_model.getYRange() / this.axes_model.getYAxisRasterSize())];
		for (int i = 0; i < y_raster.length; i++) {
			double value = this.axes_model.getMinY() + this.axes_model.getYAxisRasterSize() * (i + 1);
			y_raster[i] = this.axes_model.getYPosition(this.renderer.getHeight(), round(value, this.axes_model
					.getYAxisRoundingFactor()));
		}

		// Draw the raster lines.
		this.renderer.setForeground(color);
		for (int x : x_raster) {
			for (int i = this.renderer.getHeight(); i > -10; i -= 10) {
				this.renderer.drawLine(x, i, x, i + 5);
			}
		}
		for (int y : y_raster) {
			for (int i = 0; i < this.renderer.getWidth() + 10; i += 10) {
				this.renderer.drawLine(i, y, i + 5, y);
			}
		}
	}

	// Rounds a double value using a given rounding factor.
	private double round(double value, int factor) {
		// The factor is a count of decimal places. With value 3.14159 and factor 2, this yields
		// 314 / 100 = 3.14.
		return Math.round(value * Math.pow(10, factor)) / Math.pow(10, factor);
	}

	// Repaints all needed graphs on the main renderer and saves the graphs on
	// the screen buffer for quick access later.
	private void repaintGraphs() {
		this.renderer.clearDrawingArea();
		drawRasterLines(this.raster_color);

		// Change the view depending on the current state: multiple graphs in
		// one view or single view for one graph.
		if (this.selected_graph != null) {
			this.selected_graph.getDataSet().prepareForSingleView();
			this.selected_graph.drawGraph(this.renderer, this.axes_model);
		} else {
			int i = this.graphs.size();
			// Graphs are drawn in reverse insertion order, so the first-appended graph is painted
			// last and ends up on top.
			for (; i > 0;) {
				this.graphs.get(--i).getDataSet().prepareForMultipleView();
				this.graphs.get(i).drawGraph(this.renderer, this.axes_model);
			}
		}
		// The finished graph image is saved so tooltips and highlights can later restore it
		// without redrawing the data.
		this.renderer.saveScreen();
		this.renderer.showScreenBuffer();
	}

	// -------------- Graph change notification methods -------------

	private HashSet<LineGraphContainerListener> listeners = new HashSet<LineGraphContainerListener>();

	/**
	 * Adds listeners to this container to get informed about all changes to the
	 * graphs.
	 * 
	 * @param listener
	 *            the listener to add to this container
	 */
	public void addLineGraphContainerListener(LineGraphContainerListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Removes single listeners from this container.
	 * 
	 * @param listener
	 *            the listener to remove from this container
	 */
	public void removeLineGraphContainerListener(LineGraphContainerListener listener) {
		this.listeners.remove(listener);
	}

	private void notifyAppendedGraph(LineGraph<T> graph) {
		for (LineGraphContainerListener<T> l : this.listeners) {
			l.appendedGraph(graph);
		}
	}

	private void notifyRemovedAllGraphs(ArrayList<LineGraph<T>> removedGraphs) {
		for (LineGraphContainerListener<T> l : this.listeners) {
			l.removedAllGraphs(removedGraphs);
		}
	}

	// -------- Graph selection notification and provider methods ----------

	private HashSet<LineGraphSelectionListener> selection_listeners = new HashSet<LineGraphSelectionListener>();
	private LineGraphSelectionToolTipProvider<T> provider;

	/**
	 * Adds selection listeners to this container. These listeners can react on
	 * selection of certain graphs and their values.
	 * 
	 * @param listener
	 *            the listener to add to this container
	 */
	public void addLineGraphSelectionListener(LineGraphSelectionListener listener) {
		this.selection_listeners.add(listener);
	}

	/**
	 * Removes selection listeners from this container. These listeners
	 * previously reacted on selection of certain graphs and their values.
	 * 
	 * @param listener
	 *            the listener to remove from this container
	 */
	public void removeLineGraphSelectionListener(LineGraphSelectionListener listener) {
		this.selection_listeners.remove(listener);
	}

	private void notifyGraphSelected(LineGraph graph) {
		for (LineGraphSelectionListener l : this.selection_listeners) {
			l.graphSelected(graph);
		}
	}

	private void notifyValueSelected(LineGraph graph, Value2D value) {
		for (LineGraphSelectionListener l : this.selection_listeners) {
			l.valueSelected(graph, value);
		}
	}

	/**
	 * Sets a new selection tool tip provider. This providers is used through
	 * the whole lifetime of this container to provide the correct selection
	 * tool tip string.
	 * 
	 * @param newProvider
	 *            the provider to add to this container
	 */
	public void addLineGraphSelectionToolTipProvider(LineGraphSelectionToolTipProvider<T> newProvider) {
		this.provider = newProvider;
	}

	// Provides the graph selection tool tip string or a default value if the provider is not
	// specified or returns no caption.
	private String provideSelectionToolTip(LineGraph<T> graph, Value2D value) {
		String caption;
		// A provider that is missing, or one that returns null, falls back to the "[x/y]" form.
		if ((this.provider != null) && ((caption = this.provider.provideSelectedValueToolTip(graph, value)) != null)) {
			return caption;
		}
		return "[" + value.x + "/" + value.y + "]";
	}

	/**
	 * These counters and last positions persist across drag events for the pan logic. They are
	 * reset only by the pan step itself and by a right click.
	 */
	int x_counter;
	int y_counter;
	int x_last, y_last;

	// ---------------- LineGraphAxisModelListener methods ---------------

	/**
	 * {@inheritDoc} The x-axis is adjusted and all graphs are repainted
	 * afterwards because the whole container has to be updated.
	 */
	public void adjustedXAxis(LineGraphAxesModel source) {
		repaintGraphs();
	}

	/**
	 * {@inheritDoc} The y-axis is adjusted and all graphs are repainted
	 * afterwards because the whole container has to be updated.
	 */
	public void adjustedYAxis(LineGraphAxesModel source) {
		repaintGraphs();
	}

	/**
	 * {@inheritDoc} Repaints all graphs on the drawing area of the renderer
	 * contained in here.
	 */
	public void adjustedBothAxis(LineGraphAxesModel source) {
		repaintGraphs();
	}

	// ---------------- LegendListener methods --------------------------

	/**
	 * {@inheritDoc} Depending on whether the selected item is chosen a second
	 * time or not the graph selection state is changed. If an item is chosen
	 * for the first time, the graph containing the associated dataset is chosen
	 * but if it is chosen a second time nothing will be selected again.
	 */
	public void itemSelected(LegendItem item) {
		// A legend item that equals the selected graph toggles the selection off. Any other item
		// becomes the single selected graph.
		if (item.equals(this.selected_graph)) {
			this.selected_graph = null;
			for (LineGraph<T> graph : this.graphs) {
				graph.getDataSet().prepareForMultipleView();
			}
			// Going back to the multi-graph view reuses the double-click handler, which resets the
			// axes to fit all graphs.
			this.mouseDoubleClicked(this.renderer, 0, 0);
		} else {
			// This cast assumes every legend item passed here is a LineGraph. Any other LegendItem
			// type throws ClassCastException.
			this.selected_graph = (LineGraph) item;

			// Set the dataset which is contained in the graph to the single
			// view mode and set the axis parameters appropriately.
			this.selected_graph.getDataSet().prepareForSingleView();
			this.axes_model.updateAxesSize(this.selected_graph, this.renderer.getWidth(), this.renderer.getHeight());
		}
	}

	/**
	 * {@inheritDoc} Not used in the container context.
	 */
	public void mouseOver(LegendItem item) {
		return;
	}

	// ---------------- Renderer -----------------------

	/**
	 * {@inheritDoc} The axes are reset to the indicated size.
	 */
	public void initializedDrawingArea(Renderer source) {
		this.initAxes();
	}

	/**
	 * {@inheritDoc} The axes are reset to the indicated size.
	 */
	public void mouseDoubleClicked(Renderer source, int x, int y) {
		this.initAxes();
	}

	/**
	 * {@inheritDoc} All contained graphs are searched for the value that is
	 * next to the mouse click position.
	 */
	public void mouseClickedLeft(Renderer source, int x, int y) {
		for (LineGraph<T> graph : this.graphs) {
			// Every graph that returns a value at the click draws its own tooltip. Each draw first
			// restores the screen, so only the last matching graph's tooltip stays visible.
			Point2D val_p = graph.getValueAtLocation(x, y, source, this.axes_model);
			if (val_p != null) {
				drawSelectedToolTip(graph, val_p);
			}
		}
	}

	/**
	 * {@inheritDoc} The undo to the really last zoom selection is performed.
	 */
	public void mouseClickedRight(Renderer source, int x, int y) {
		this.unDoZoomSelection();
		// A nonzero last position shows a pan took place. After undoing, the pan state is cleared
		// so the next drag starts fresh, and the axes are snapped to readable values.
		if ((this.x_last != 0) || (this.y_last != 0)) {
			this.y_last = 0;
			this.x_last = 0;
			this.axes_model.adjustAxisToReadableValues();
		}
	}

	/**
	 * Draws the tool tip of the selected value. The position of the tool tip
	 * is adjusted in order to stay inside of the visible area if possible and
	 * displays the informations given by the provider.
	 */
	private void drawSelectedToolTip(LineGraph<T> graph, Point2D value) {
		// This restores the saved graph image before drawing, so the previous tooltip disappears.
		// It relies on repaintGraphs having called saveScreen first.
		this.renderer.restoreScreen();

		notifyGraphSelected(graph);
		notifyValueSelected(graph, value.relative);

		String[] cap_lines = provideSelectionToolTip(graph, value.relative).split("\n");
		int x = value.x;
		int y = value.y;
		// The box is one font height per caption line plus 8 pixels of padding. For example, a
		// font height of 12 and 3 lines gives 12 * 3 + 8 = 44.
		int h = this.renderer.getFontHeight() * cap_lines.length + 8;
		int w = 0;
		for (String line : cap_lines) {
			w = ((this.renderer.getStringWidth(line) > w) ? (this.renderer.getStringWidth(line)) : w);
		}
		w += 8;

		// Draw a line from the selected value to a text field that shows the
		// value details.
		if ((x + w + 35) < this.renderer.getWidth()) {
			// draw to right side
			if ((y + h + 15) > this.renderer.getHeight()) {
				// draw up
				this.renderer.setForeground(Color.BLACK);
				this.renderer.drawLine(x + 4, y - 4, x + 4 + 15, y - 4 - 15);
				this.renderer.drawLine(x + 4 + 15, y - 4 - 15, x + 4 + 15 + 10, y - 4 - 15);
				// This moves x past the callout's two segments (4 + 15 + 10) plus a 4 pixel gap.
				// The box starts 33 pixels to the right of the value.
				x += 4 + 15 + 10 + 4;
				y += -4 - 15 + (h / 2);
			} else {
				// draw down
				this.renderer.setForeground(Color.BLACK);
				this.renderer.drawLine(x + 4, y + 4, x + 4 + 15, y + 4 + 15);
				this.renderer.drawLine(x + 4 + 15, y + 4 + 15, x + 4 + 15 + 10, y + 4 + 15);
				x += 4 + 15 + 10 + 4;
				y += 4 + 15 + (h / 2);
			}
		} else {
			// draw to left side
			if ((y + h + 15) > this.renderer.getHeight()) {
				// draw up
				this.renderer.setForeground(Color.BLACK);
				this.renderer.drawLine(x - 4, y - 4, x - 4 - 15, y - 4 - 15);
				this.renderer.drawLine(x - 4 - 15, y - 4 - 15, x - 4 - 15 - 10, y - 4 - 15);
				// On the left side the box's left edge is placed w + 33 pixels before the value.
				// Its right edge then ends just at the callout.
				x -= (w + 4 + 15 + 10 + 4);
				y += -4 - 15 + (h / 2);
			} else {
				// draw down
				this.renderer.setForeground(Color.BLACK);
				this.renderer.drawLine(x - 4, y + 4, x - 4 - 15, y + 4 + 15);
				this.renderer.drawLine(x - 4 - 15, y + 4 + 15, x - 4 - 15 - 10, y + 4 + 15);
				x -= (w + 4 + 15 + 10 + 4);
				y += 4 + 15 + (h / 2);
			}
		}

		// Draw the actual rectangle tool tip with shadow.
		this.renderer.setBackground(Color.GRAY);
		// The gray copy offset by (+3, -3) is painted first so that the tooltip box drawn next
		// covers most of it. This leaves a shadow edge showing.
		this.renderer.fillRectangle(x + 3, y - 3, w, h);
		this.renderer.setBackground(Color.TOOLTIP);
		this.renderer.fillRectangle(x, y, w, h);
		this.renderer.drawRectangle(x, y, w, h);

		// Draw the value detail specified by the provider.
		for (int i = 0; i < cap_lines.length; i++) {
			// Lines are stacked upward from the box's y coordinate, one font height apart, so the
			// first line sits lowest and later lines rise above it. The box therefore spans up
			// from y, which is why the callout shifted y down by half the box height.
			this.renderer.drawString(cap_lines[i].trim(), x + 4, y - 4 - this.renderer.getFontHeight() * i);
		}
		this.renderer.showScreenBuffer();
	}

	/**
	 * {@inheritDoc} No usage of this method in this container class just now.
	 */
	public void mouseMoved(Renderer source, int x, int y) {
		return;
	}

	/**
	 * {@inheritDoc} Every sixth movement the axes are shifted by the distance
	 * between the current and the last recorded mouse position.
	 */
	public void mouseMovedByRightPressed(Renderer source, int x, int y) {
		// Panning is applied only on every sixth drag event per axis, since the counter is
		// post-incremented and compared to 5. This limits the number of repaints.
		if (this.x_counter++ == 5) {
			double delta = 0;
			// A last position of 0 means no previous sample, so the first applied step moves by 0
			// and only records the position. Because of this, a real drag point at pixel 0 is also
			// treated as having no history.
			if (this.x_last != 0) {
				delta = (this.axes_model.getXValue(source.getWidth(), x) - this.axes_model.getXValue(source.getWidth(),
						this.x_last))
						* (-1);
			}
			this.axes_model.adjustXAxis(source.getWidth(), this.axes_model.getMinX() + delta, this.axes_model.getMaxX()
					+ delta);
			this.x_counter = 0;
			this.x_last = x;
		}
		if (this.y_counter++ == 5) {
			double delta = 0;
			if (this.y_last != 0) {
				delta = (this.axes_model.getYValue(source.getHeight(), y) - this.axes_model.getYValue(source
						.getHeight(), this.y_last))
						* (-1);
			}
			this.axes_model.adjustYAxis(source.getHeight(), this.axes_model.getMinY() + delta, this.axes_model.getMaxY()
					+ delta);
			this.y_counter = 0;
			this.y_last = y;
		}
	}

	/**
	 * {@inheritDoc} The function initiates a new adjustment to the new values
	 * of both floating-point axes with a transformation to the rectangles
	 * position in the drawing area.
	 */
	public void mouseSelectedArea(Renderer source, Point2D p1, Point2D p2) {
		this.axes_model.adjustAxes(source.getWidth(), source.getHeight(), p1, p2);
	}

	/**
	 * {@inheritDoc} Repaints all contained graphs on the indicated renderer.
	 */
	public void repaintDrawingArea(Renderer source) {
		repaintGraphs();
	}

	/**
	 * {@inheritDoc} The raster of the axes is recalculated and the next
	 * repainting will show the new raster.
	 */
	public void resizedDrawingArea(Renderer source) {
		this.axes_model.recalculateAxesRaster(source.getWidth(), source.getHeight());
	}
}
