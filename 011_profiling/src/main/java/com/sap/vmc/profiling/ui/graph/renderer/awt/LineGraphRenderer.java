package com.sap.vmc.profiling.ui.graph.renderer.awt;

import com.sap.vmc.profiling.ui.graph.LineGraph;
import com.sap.vmc.profiling.ui.graph.LineGraphChart;
import com.sap.vmc.profiling.ui.graph.LineGraphSelectionListener;
import com.sap.vmc.profiling.ui.graph.LineGraphSelectionToolTipProvider;
import com.sap.vmc.profiling.ui.graph.axes.LineGraphAxisCaptionProvider;
import com.sap.vmc.profiling.ui.graph.dataset.LineGraphDataSet;
import com.sap.vmc.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.vmc.profiling.ui.graph.renderer.Color;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The <code>LineGraphRenderer</code> allows to generate bitmaps from a
 * line chart.<br>
 * The area of the image is divided into three parts: the x axis, the y axis and
 * the graph area itself.<br> These parts are aligned in the following way: <pre>
 * ======================== ^ h, 
 * 
 *    |          |          | 
 *    |          |          |  
 *    |          |          | 
 *    |          |   part1  | 
 *    |   part3  |          | 
 *    |          |          | 
 *    |__________|__________| 
 *               |          | 
 *               |  part2   | 
 * ============================w
 * </pre>
 * 
 * @param <T>
 *            a type of xy graph plotted on the LineGraph
 */
public class LineGraphRenderer<T extends XYGraphDataSet> {

	private BufferedImage image;

	private OffscreenRenderer graphRenderer;

	private OffscreenRenderer xAxisRenderer;

	private OffscreenRenderer yAxisRenderer;

	private OffscreenRenderer legendRenderer;

	private LineGraphChart<T> line_graph_chart;

	/**
	 * A renderer for a bitmap based rendering with a fixed resolution. You can
	 * attach several graphs to the chart before rendering. If the legend is
	 * activated the entry will be placed right under the x axis under the
	 * graphs.
	 * 
	 * @param width
	 *            width of the bitmap in pixel
	 * @param height
	 *            height of the bitmap in pixel
	 * @param legend
	 *            the existence of a legend
	 */
	public LineGraphRenderer(int width, int height, boolean legend) {

		// create a new image data with given width and height
		int style = BufferedImage.TYPE_BYTE_INDEXED;
		// TYPE_BYTE_INDEXED stores each pixel as an index into a 256-entry palette, so colors
		// drawn by the chart are mapped to the nearest palette entry rather than kept exactly.
		this.image = new BufferedImage(width, height, style);
		// create a default color for the renderers
		Color bgCol = new Color(255, 255, 255);

		// create graphics to get font metrics
		Graphics2D gr = this.image.createGraphics();
		gr.setBackground(java.awt.Color.WHITE);
		// The whole image is cleared once so that any strip not covered by a sub-renderer starts
		// out white, for example the corner below the y axis that the x axis area leaves out when
		// there is no legend.
		gr.clearRect(0, 0, width, height);

		// Calculate the sub regions of the image
		// heights of x axis and legend are two font heights

		int xAxisHeight = gr.getFontMetrics().getHeight() * 2, legendHeight = (legend) ? xAxisHeight
				: 0;
		// Example: with a 12 pixel font height the x axis takes 24 pixels, a legend takes another
		// 24, and a 300 pixel high image leaves 252 for the graph. If the image is shorter than
		// these strips, getSubimage below rejects the negative or out-of-range size with an
		// exception.
		int graphHeight = height - (xAxisHeight + legendHeight);
		// The y axis gets one eighth of the width but never less than 50 pixels. A 400 pixel wide
		// image gives 50 for the axis and 350 for the graph. An image narrower than 50 pixels
		// leaves a negative graph width.
		int yAxisWidth = Math.max(50, width / 8), graphWidth = width
				- yAxisWidth;

		// create the renderers for the different graphics parts, each on its
		// own subimage

		// the graph
		this.graphRenderer = new OffscreenRenderer(this.image.getSubimage(
				yAxisWidth, 0, graphWidth, graphHeight));
		this.graphRenderer.setBackground(bgCol);

		// the y axis
		this.yAxisRenderer = new OffscreenRenderer(this.image.getSubimage(0, 0,
				yAxisWidth, graphHeight));
		this.yAxisRenderer.setBackground(bgCol);

		// the x axis
		this.xAxisRenderer = new OffscreenRenderer(this.image.getSubimage(
				yAxisWidth, graphHeight, graphWidth, xAxisHeight));
		this.xAxisRenderer.setBackground(bgCol);

		// chart with or without legend
		if (legend) {
			// The legend spans the full width, including the column below the y axis, and sits
			// below the x axis strip.
			this.legendRenderer = new OffscreenRenderer(this.image.getSubimage(
					0, graphHeight + xAxisHeight, width, legendHeight));
			this.legendRenderer.setBackground(bgCol);

			this.line_graph_chart = new LineGraphChart<T>(this.graphRenderer,
					this.xAxisRenderer, this.yAxisRenderer,
					this.legendRenderer);
		} else {
			this.line_graph_chart = new LineGraphChart<T>(this.graphRenderer,
					this.xAxisRenderer, this.yAxisRenderer);
		}
	}

	/**
	 * Create the image data
	 * 
	 * @return image data contains the rendered image
	 */
	public BufferedImage getRenderedImage() {
		// Redraws into the shared bitmap first and then returns a copy, so later refreshes do not
		// change an image a caller already holds.
		this.line_graph_chart.refresh();
		BufferedImage result = new BufferedImage(this.image.getWidth(),
				this.image.getHeight(), this.image.getType());
		// getData() copies the raster; setData then writes that copy into the new image of the
		// same type and size.
		result.setData(this.image.getData());
		return result;
	}

	/**
	 * Creates a bitmap image from the graph, the x axis, the y axis and the
	 * legend whereas the renderer resolution was set in
	 * LineGraphRenderer(width, height, legend)
	 * 
	 * @return the BMP image data, or null if it could not be written
	 */
	public byte[] renderToBMPImage() {
		// The bitmap is encoded exactly as last refreshed, at the size given to the constructor.
		return renderToImage("bmp");
	}

	public byte[] renderToPNGImage() {
		return renderToImage("png");
	}

	public byte[] renderToJPGImage() {
		return renderToImage("jpg");
	}

	/**
	 * Returns null both when encoding throws and when ImageIO.write finds no writer for the format
	 * name. ImageIO cannot write JPEG from every image type, so renderToJPGImage may return null
	 * for this indexed image.
	 */
	public byte[] renderToImage(String format) {
		// The chart is redrawn before encoding so that datasets appended since the last refresh
		// show in the output.
		this.line_graph_chart.refresh();

		ByteArrayOutputStream out = new ByteArrayOutputStream();

		boolean succsess;
		try {
			succsess = ImageIO.write(this.image, format, out);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		byte[] streamData = null;
		if (succsess) {
			streamData = out.toByteArray();
		}
		return streamData;
	}

	/**
	 * Call this method to redraw all components. Use this method if
	 * <ul>
	 * <li>parameters like grid color, background color, minimum and maximum
	 * values changed</li>
	 * <li>datasets have been appended or removed</li>
	 * </ul>
	 **/
	public void refresh() {
		this.line_graph_chart.refresh();
	}

	/**
	 * Set the background color of the legend and redraw it
	 * 
	 * @param color
	 *            background color
	 * 
	 * @see #refresh()
	 */
	public void setLegendBackground(Color color) {
		this.line_graph_chart.setLegendBackground(color);
	}

	/**
	 * Set the color of the raster and redraw it.
	 * 
	 * @param color
	 *            the raster color
	 */
	public void setRasterColor(Color color) {
		this.line_graph_chart.setRasterColor(color);
	}

	/**
	 * Append a new dataset to the chart. The chart does not redraw itself, the
	 * changes get visible only if {#refresh()} is called.
	 * 
	 * @param data
	 *            the dataset for the new graph
	 */
	public void appendGraph(T data) {
		this.line_graph_chart.appendGraph(data);
	}

	/**
	 * Returns all graphs of the chart
	 * 
	 * @return list of graphs
	 */
	public List<LineGraph<T>> getAllGraphs() {
		return this.line_graph_chart.getAllGraphs();
	}

	/**
	 * Remove all graphs from the chart
	 */
	public void removeAllGraphs() {
		this.line_graph_chart.removeAllGraphs();
	}

	/**
	 * Highlight a x axis value to mark a certain point
	 * 
	 * @param x
	 *            the value to highlight
	 * @param delta
	 *            the rectangle
	 */
	public void highlightXAxisValue(double x, double delta) {
		this.line_graph_chart.highlightXAxisValue(x, delta);
	}

	/**
	 * Highlight a y axis value to mark a certain area, e.g.<br>
	 * <code>highlightYAxisValue(50, 10)</code> sets a span of 10 units to
	 * y axis value 50, that means from 45 to 55.
	 * 
	 * @param y
	 *            the y value to highlight
	 * @param delta
	 *            the amount of units up and down
	 */
	public void highlightYAxisValue(double y, double delta) {
		this.line_graph_chart.highlightYAxisValue(y, delta);
	}

	/**
	 * Initialize the axes with auto adjusting values.
	 */
	public void initAxes() {
		this.line_graph_chart.initAxes();
	}

	/**
	 * Adjust the x axis to the given range
	 * 
	 * @param min
	 *            minimum x axis value
	 * @param max
	 *            maximum x axis value
	 */
	public void adjustXAxis(double min, double max) {
		this.line_graph_chart.adjustXAxis(min, max);
	}

	/**
	 * Adjust the y axis to the given range
	 * 
	 * @param min
	 *            minimum y axis value
	 * @param max
	 *            maximum y axis value
	 */
	public void adjustYAxis(double min, double max) {
		this.line_graph_chart.adjustYAxis(min, max);
	}

	/**
	 * Return the raster distance for the x axis
	 * 
	 * @return the x-axis raster size
	 */
	public double getXAxisRasterSize() {
		return this.line_graph_chart.getXAxisRasterSize();
	}

	/**
	 * Return the raster distance for the y axis
	 * 
	 * @return the y-axis raster size
	 */
	public double getYAxisRasterSize() {
		return this.line_graph_chart.getYAxisRasterSize();
	}

	/**
	 * The maximum of the x axis upper bound.
	 * 
	 * @return the maximum of the x axis
	 */
	public double getMaxXAxisValue() {
		return this.line_graph_chart.getMaxXAxisValue();
	}

	/**
	 * The maximum of the y axis upper bound.
	 * 
	 * @return the maximum of the y axis
	 */
	public double getMaxYAxisValue() {
		return this.line_graph_chart.getMaxYAxisValue();
	}

	/**
	 * The minimum of the x axis lower bound.
	 * 
	 * @return the minimum of the x axis
	 */
	public double getMinXAxisValue() {
		return this.line_graph_chart.getMinXAxisValue();
	}

	/**
	 * The minimum of the y axis lower bound.
	 * 
	 * @return the minimum of the y axis
	 */
	public double getMinYAxisValue() {
		return this.line_graph_chart.getMinYAxisValue();
	}

	/**
	 * Register an x axis caption provider. This providers is used for captions
	 * of each scale unit for the given axis. Only one provider can be set and
	 * the new provider substitution the old one.
	 * 
	 * @param provider
	 *            provider of x axis captions.
	 * 
	 */
	public void addXAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
		this.line_graph_chart.addXAxisCaptionProvider(provider);
	}

	/**
	 * Register an y axis caption provider. This providers is used for captions
	 * of each scale unit for the given axis. Only one provider can be set and
	 * the new provider substitution the old one.
	 * 
	 * @param provider
	 *            provider of y axis captions.
	 * 
	 */
	public void addYAxisCaptionProvider(LineGraphAxisCaptionProvider provider) {
		this.line_graph_chart.addYAxisCaptionProvider(provider);
	}

	/**
	 * Register LineGraphSelectionListener. Listener will be notified if user
	 * selects points in line graph.
	 * 
	 * @param listener
	 *            the listener to register
	 * 
	 */
	public void addLineGraphSelectionListener(
			LineGraphSelectionListener listener) {
		this.line_graph_chart.addLineGraphSelectionListener(listener);
	}

	/**
	 * Unregister LineGraphSelectionListener
	 * 
	 * @param listener
	 *            the listener to unregister
	 * 
	 */
	public void removeLineGraphSelectionListener(
			LineGraphSelectionListener listener) {
		this.line_graph_chart.removeLineGraphSelectionListener(listener);
	}

	/**
	 * Registers tool tip provider to be used while selecting points in line
	 * graph.
	 * 
	 * @param provider
	 *            provides tool tips for selected point. The provider must be
	 *            able to provide tool tip for every possible value in the
	 *            dataset otherwise listeners will not be notified at all. This
	 *            approach allows either to show all tool tips for selected
	 *            point or to show no tool tips at all.
	 * 
	 */
	public void addLineGraphSelectionToolTipProvider(
			LineGraphSelectionToolTipProvider<T> provider) {
		this.line_graph_chart.addLineGraphSelectionToolTipProvider(provider);
	}

	/**
	 * Test method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// LineGraph with a resolution of 400x300
		LineGraphRenderer<LineGraphDataSet> graph = new LineGraphRenderer<LineGraphDataSet>(
				400, 300, true);

		// Example dataset
		LineGraphDataSet dataset = new LineGraphDataSet("First");
		dataset.addValue(2, 1, true);
		dataset.addValue(3, 1.8, true);
		dataset.addValue(4.5, 7.9, true);
		dataset.addValue(5.6, 15, true);
		dataset.addValue(6.0, 4, true);
		dataset.addValue(7.0, 8, true);
		dataset.addValue(8.0, 9, true);
		dataset.setGraphColor(Color.GREEN);
		dataset.setValueColor(Color.ORANGE);
		graph.appendGraph(dataset);

		// Another example dataset
		LineGraphDataSet dataset2 = new LineGraphDataSet("Second");
		dataset2.addValue(2, 1.5, true);
		dataset2.addValue(3.5, 7, true);
		dataset2.addValue(4, 5, true);
		dataset2.addValue(6, 1, true);
		dataset2.addValue(7, 10, true);
		graph.appendGraph(dataset2);

		// Third example dataset
		LineGraphDataSet dataset3 = new LineGraphDataSet("Third");
		dataset3.addValue(5.4, 10, true);
		dataset3.addValue(3.4, 6, true);
		dataset3.addValue(1.4, 7.9, true);
		dataset3.addValue(6.8, 4.3, true);
		dataset3.addValue(7.1, 10, true);
		dataset3.setGraphColor(Color.MAGENTA);
		dataset3.setValueColor(Color.BLACK);
		graph.appendGraph(dataset3);

		graph.addXAxisCaptionProvider(new LineGraphAxisCaptionProvider() {
			public String provideScaleUnitCaption(double value, double range) {
				return String.valueOf(value);
			}
		});
		graph.addYAxisCaptionProvider(new LineGraphAxisCaptionProvider() {
			public String provideScaleUnitCaption(double value, double range) {
				return String.valueOf(value);
			}
		});

		// data is null if encoding failed, and the write below would then throw
		// NullPointerException.
		byte[] data = graph.renderToBMPImage();
		try {
			FileOutputStream fout = new FileOutputStream("c:/test.bmp");
			fout.write(data, 0, data.length);
			fout.close();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

}
