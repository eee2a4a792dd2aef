/*
 * Draws onto an AWT image through the chart renderer interface, turning a bottom-left origin with
 * y growing upward into the image's top-left coordinates by subtracting y from the image height.
 * The image and one Graphics2D are fixed at construction, so the color, background, font and
 * stroke set by the setters carry over to every later draw call. Fill calls paint with the
 * background color, not the foreground. saveScreen and restoreScreen copy the whole raster out and
 * write it back.
 */
package com.sap.vmc.profiling.ui.graph.renderer.awt;

import com.sap.vmc.profiling.ui.graph.dataset.Point2D;
import com.sap.vmc.profiling.ui.graph.renderer.Font;
import com.sap.vmc.profiling.ui.graph.renderer.Renderer;
import com.sap.vmc.profiling.ui.graph.renderer.RendererActionListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.util.ArrayList;

public class OffscreenRenderer implements Renderer {

	/**
	 * Read once from the image; every y flip uses it, so the image must keep this size.
	 */
	private final int screenWidth;

	private final int screenHeight;

	private BufferedImage image;

	private Graphics2D graphics;

	/**
	 * Cached chart-side font; it stays null until getFont or setFont fills it.
	 */
	private Font fontData;

	/**
	 * Raster copy taken by saveScreen and written back by restoreScreen.
	 */
	private Raster savedScreen;

	public OffscreenRenderer(BufferedImage image) {
		this.image = image;
		this.screenWidth = image.getWidth();
		this.screenHeight = image.getHeight();
		// One graphics context is reused for all calls, so state set on it persists between draws.
		this.graphics = image.createGraphics();
	}

	public void addRendererActionListener(RendererActionListener listener) {
		// should not be implemented since we have no user interface
	}

	public void asyncExec(Runnable action) {
		// should not be implemented since we have no GUI

	}

	/**
	 * clearRect paints with the graphics background color, so setBackground must be called first
	 * to get a chosen color.
	 */
	public void clearDrawingArea() {
		this.graphics.clearRect(0, 0, this.screenWidth, this.screenHeight);
	}

	public void drawArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		// Only the y origin is flipped, and width and height still extend downward, so the
		// caller's y is the top edge. With height 100 and y 80, AWT y is 20 and the box spans
		// downward from there.
		this.graphics.drawArc(x, (this.screenHeight - y), width, height,
				startAngle, arcAngle);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		this.graphics.drawLine(x1, (this.screenHeight - y1), x2,
				(this.screenHeight - y2));
	}

	public void drawOval(int x, int y, int width, int height) {
		this.graphics.drawOval(x, (this.screenHeight - y), width, height);
	}

	public void drawPolygon(int[] polygon) {
		// The array holds x,y pairs, and an odd trailing value is ignored. {0,0,10,50} on a
		// 100-high image gives the points (0,100) and (10,50).
		int nPoints = polygon.length / 2;

		int[] xPoints = new int[nPoints];
		int[] yPoints = new int[nPoints];

		int ii = 0;

		for (int i = 0; i < nPoints; i++) {
			xPoints[i] = polygon[ii++];
			yPoints[i] = (this.screenHeight - polygon[ii++]);
		}

		this.graphics.drawPolygon(xPoints, yPoints, nPoints);
	}

	public void fillPolygon(int[] polygon) {
		int nPoints = polygon.length / 2;

		int[] xPoints = new int[nPoints];
		int[] yPoints = new int[nPoints];

		int ii = 0;

		for (int i = 0; i < nPoints; i++) {
			xPoints[i] = polygon[ii++];
			yPoints[i] = (this.screenHeight - polygon[ii++]);
		}

		this.graphics.fillPolygon(xPoints, yPoints, nPoints);
	}

	public void drawPolyline(ArrayList<Point2D> polyline) {
		int nPoints = polyline.size();

		int[] xPoints = new int[nPoints];
		int[] yPoints = new int[nPoints];

		for (int i = 0; i < nPoints; i++) {
			xPoints[i] = polyline.get(i).x;
			// Each point's y is flipped in the same way as in drawLine.
			yPoints[i] = (this.screenHeight - polyline.get(i).y);
		}

		this.graphics.drawPolyline(xPoints, yPoints, nPoints);
	}

	public void drawRectangle(int x, int y, int width, int height) {
		this.graphics.drawRect(x, (this.screenHeight - y), width, height);
	}

	public void drawString(String str, int x, int y) {
		// AWT places text by its baseline, so adding the ascent makes the caller's y the top of
		// the text. With height 100, ascent 12 and y 30, the baseline is 82.
		this.graphics.drawString(str, x, ((this.graphics.getFontMetrics()
				.getAscent()) + this.screenHeight - y));
	}

	public void fillArc(int x, int y, int width, int height, int startAngle,
			int arcAngle) {
		// fill with the background color
		Color tmp = this.graphics.getColor();
		// The foreground is saved first and restored afterwards, so later line draws keep their
		// color.
		this.graphics.setColor(this.graphics.getBackground());

		this.graphics.fillArc(x, (this.screenHeight - y), width, height,
				startAngle, arcAngle);

		// reset the color
		this.graphics.setColor(tmp);
	}

	public void fillOval(int x, int y, int width, int height) {
		// fill with the background color
		Color tmp = this.graphics.getColor();
		this.graphics.setColor(this.graphics.getBackground());

		this.graphics.fillOval(x, (this.screenHeight - y), width, height);

		// reset the color
		this.graphics.setColor(tmp);
	}

	public void fillRectangle(int x, int y, int width, int height) {
		// fill with the background color
		Color tmp = this.graphics.getColor();
		this.graphics.setColor(this.graphics.getBackground());

		this.graphics.fillRect(x, (this.screenHeight - y), width, height);

		// reset the color
		this.graphics.setColor(tmp);
	}

	public Font getFont() {
		if (this.fontData == null) {
			// The AWT font is converted on first use and cached, and setFont replaces the cache so
			// both stay in step.
			this.fontData = Util.getFont(this.graphics.getFont());
		}

		return this.fontData;
	}

	public int getFontHeight() {
		return this.graphics.getFontMetrics().getHeight();
	}

	public int getHeight() {
		return this.screenHeight;
	}

	public int getStringWidth(String str) {
		return this.graphics.getFontMetrics().stringWidth(str);
	}

	public int getWidth() {
		return this.screenWidth;
	}

	public void restoreScreen() {
		this.image.setData(this.savedScreen);
	}

	public void saveScreen() {
		// getData returns a copy, so drawing after this call leaves the saved state unchanged.
		this.savedScreen = this.image.getData();
	}

	public void setBackground(com.sap.vmc.profiling.ui.graph.renderer.Color color) {
		this.graphics.setBackground(Util.getAWTColor(color));
	}

	public void setFont(Font font) {
		this.graphics.setFont(Util.getAWTFont(font));
		this.fontData = font;
	}

	public void setForeground(com.sap.vmc.profiling.ui.graph.renderer.Color color) {
		this.graphics.setColor(Util.getAWTColor(color));
	}

	public void setLineWidth(int width) {
		// The new stroke replaces the old one, so only the width is carried into later draws.
		BasicStroke stroke = new BasicStroke(width);

		this.graphics.setStroke(stroke);
	}

	public void showScreenBuffer() {
		// Should not be implemented since we have no GUI
	}
}
