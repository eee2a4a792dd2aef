/*
 * Draws one data set as a line in a chart and hit-tests its points. drawGraph maps each value to
 * pixel coordinates through the shared axes model and stores each value's visibility on the value
 * itself. Then, by the data set's type, it fills the area down to the zero row, either whole or in
 * stretches, draws the polyline and marks emphasized points. getValueAtLocation reads those stored
 * visibility flags, so its result depends on the latest drawGraph call.
 */
package com.sap.vmc.profiling.ui.graph;

import com.sap.vmc.profiling.ui.graph.axes.LineGraphAxesModel;
import com.sap.vmc.profiling.ui.graph.dataset.Point2D;
import com.sap.vmc.profiling.ui.graph.dataset.Value2D;
import com.sap.vmc.profiling.ui.graph.dataset.XYGraphDataSet;
import com.sap.vmc.profiling.ui.graph.legend.LegendItem;
import com.sap.vmc.profiling.ui.graph.renderer.Color;
import com.sap.vmc.profiling.ui.graph.renderer.Renderer;

import java.util.ArrayList;

public class LineGraph<T extends XYGraphDataSet> implements LegendItem {
	
	private T data;
	
	public LineGraph(T dataSet) {
		this.data = dataSet;
	}
	
	public T getDataSet() {
		return data;
	}
	
	void drawGraph(Renderer renderer, LineGraphAxesModel axes_model) {
		// Empty data sets draw nothing; the fill helpers read the first and last point and need at
		// least one.
		if(data.isEmpty() == false) {
			int width = renderer.getWidth();
			int height = renderer.getHeight();
			ArrayList<Point2D> values = new ArrayList<Point2D>();
			for(Value2D val : data.getValues()) {
				// Visibility is written into the Value2D itself so drawValues and
				// getValueAtLocation can test it later.
				val.visible = axes_model.isVisible(width, height, val);
				values.add(new Point2D(axes_model.getXPosition(width, val.x), 
						axes_model.getYPosition(height, val.y), val));
			}
			switch (data.getType()) {
			case SIMPLE: 
				drawGraph(renderer, values, data.getGraphColor()); 
				break;
			case SIMPLE_FILLED: 
				// The fill baseline is the pixel row where y equals 0, so the filled area lies
				// between the line and zero.
				fillGraphArea(renderer, axes_model.getYPosition(height, 0.0), values, data.getFillColor());
				drawGraph(renderer, values, data.getGraphColor());
				break;
			case SIMPLE_PATIAL_FILLED: 
				fillPartGraphArea(renderer, axes_model.getYPosition(height, 0.0), values, data.getFillColor());
				drawGraph(renderer, values, data.getGraphColor());
				break;
			case EMPHASIZED: 
				drawGraph(renderer, values, data.getGraphColor());
				drawValues(values, renderer, data.getValueColor());
				break;
			case EMPHASIZED_FILLED: 
				fillGraphArea(renderer, axes_model.getYPosition(height, 0.0), values, data.getFillColor());
				drawGraph(renderer, values, data.getGraphColor());
				drawValues(values, renderer, data.getValueColor());
				break;
			case EMPHASIZED_PARTIAL_FILLED: 
				fillPartGraphArea(renderer, axes_model.getYPosition(height, 0.0), values, data.getFillColor());
				drawGraph(renderer, values, data.getGraphColor());
				drawValues(values, renderer, data.getValueColor());
				break;
			}
		}
	}
	
	/**
	 * Builds a flat x,y int array: a point on the zero row under the first value, then every value
	 * in order, then a point on the zero row under the last value. For 3 values that is 3*2+4 = 10
	 * ints.
	 */
	private void fillGraphArea(Renderer renderer, int zeroRef, ArrayList<Point2D> values, Color graphColor) {
		int idx =0;
		int[] polygon = new int[values.size()*2 + 4];
		polygon[idx++] = values.get(0).x;
		polygon[idx++] = zeroRef;
		for(Point2D p : values) {
			polygon[idx++] = p.x;
			polygon[idx++] = p.y;
		}
		polygon[idx++] = values.get(values.size()-1).x;
		polygon[idx] = zeroRef;
		renderer.setBackground(graphColor);
		renderer.fillPolygon(polygon);
	}
	
	/**
	 * Fills only stretches that begin at an emphasized point. Each stretch holds that point and
	 * the non-emphasized points after it, plus the next emphasized point as its end. With flags
	 * T,F,F,T the filled polygon covers points 0 to 3.
	 */
	private void fillPartGraphArea(Renderer renderer, int zeroRef, ArrayList<Point2D> values, Color graphColor) {
		ArrayList<Point2D> list = new ArrayList<Point2D>();
		for(int i=0; i<values.size(); i++) {
			if(values.get(i).relative.emphasized) {
				list.clear();
				do {
					list.add(values.get(i++));
				} while(i < values.size() && values.get(i).relative.emphasized == false);
				if(i < values.size() && values.get(i).relative.emphasized) {
					list.add(values.get(i));
				}
				fillGraphArea(renderer, zeroRef, list, graphColor);
			}
		}
	}
	
	private void drawGraph(Renderer renderer, ArrayList<Point2D> values, Color color) {
		renderer.setForeground(color);
		renderer.drawPolyline(values);
	}
	
	private void drawValues(ArrayList<Point2D> values, Renderer renderer, Color color) {
		renderer.setForeground(color);
		for(Point2D val : values) {
			if(val.relative != null) {
				if(val.relative.visible && val.relative.emphasized) {
					// Each visible emphasized point gets two nested diamonds with half-widths of 2
					// and 1 pixels.
					int size = 2;
					renderer.drawPolygon(new int[] {val.x-size, val.y, val.x, val.y+size, val.x+size, val.y, val.x, val.y-size});
					size--;
					renderer.drawPolygon(new int[] {val.x-size, val.y, val.x, val.y+size, val.x+size, val.y, val.x, val.y-size});
				}
			} 
		}
	}
	
	/**
	 * Returns the first visible emphasized value whose pixel position is within 5 pixels of (x, y)
	 * on both axes, or null. Positions are recomputed from the renderer's current size.
	 */
	Point2D getValueAtLocation(int x, int y, Renderer renderer, LineGraphAxesModel axes_model) {
		for(Value2D val : data.getValues()) {
			if(val.visible && val.emphasized) {
				int val_x = axes_model.getXPosition(renderer.getWidth(), val.x);
				int val_y = axes_model.getYPosition(renderer.getHeight(), val.y);
				int f = 5;
				if(x >= val_x-f && x <= val_x+f && y >= val_y-f && y <= val_y+f)
					return new Point2D(val_x, val_y, val);
			}
		}
		return null;
	}

	@Override
	public Color getItemColor() {
		return data.getGraphColor();
	}

	@Override
	public String getItemText() {
		return data.getName();
	}
}
