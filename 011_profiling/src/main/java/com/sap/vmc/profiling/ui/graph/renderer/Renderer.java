package com.sap.vmc.profiling.ui.graph.renderer;

import com.sap.vmc.profiling.ui.graph.dataset.Point2D;

import java.util.ArrayList;

/**
 * <p>
 * The Renderer interface allows the performing of graphical rendering
 * operations. The defined methods shall allow drawing operations that are used
 * in AWT repaint operations, SWE drawing operations on the GC, as well as in
 * SWING graphical drawing operations.
 * </p>
 */
public interface Renderer {

    /**
     * <p/>
     * Saves the currently displayed screen buffer. Only one screen can be saved
     * at any time. If an existing screen should be rested all pending drawing
     * operations will be discarded.
     * </p>
     *
     * @see #showScreenBuffer()
     * @see #restoreScreen()
     */
    public void saveScreen();

    /**
     * <p>
     * Rest the last buffered screen buffer. This operation can be used for
     * faster drawing operations. For example, in a graph panel the axis might
     * be drawn in the buffered screen buffer and further the grid. If the graph
     * values for every horizontal grid line should be changed, the axis must
     * not be drawn again but only rested and the new value for the graph area
     * could be reset.
     * </p>
     *
     * @see #showScreenBuffer()
     * @see #saveScreen()
     */
    public void restoreScreen();

    /**
     * <p/>
     * The flush operation will flush the contents buffered by this device to
     * the screen. This is for example necessary if this renderer is used in a
     * SWING environment.
     * </p>
     */
    public void showScreenBuffer();

    /**
     * <p/>
     * Returns the width of the drawing area of this renderer in pixels.
     * </p>
     */
    public int getWidth();

    /**
     * <p/>
     * Returns the height of the drawing area of this renderer in pixels.
     * </p>
     */
    public int getHeight();

    /**
     * Legend uses this height as the height of a single legend row.
     */
    public int getFontHeight();

    /**
     * Legend uses this width to size each item and to lay out the total legend width.
     */
    public int getStringWidth(String text);

    /**
     * <p/>
     * Sets the new font to use. This method performs a necessary transoffering
     * of the given abstract font informations to the used fontsystem.
     * </p>
     */
    public void setFont(Font new_font);

    /**
     * <p>
     * Returns the current font of the renderer.
     * </p>
     */
    public Font getFont();

    /**
     * <p>
     * Clears the whole drawing area of the renderer. The area shall be filled
     * with the current background color set.
     * </p>
     */
    public void clearDrawingArea();

    /**
     * <p>
     * Sets the foreground color of this renderer. This color is used as the
     * color for new drawing operations.
     * </p>
     *
     * @param color
     */
    public void setForeground(Color color);

    /**
     * <p>
     * Sets the background color of this renderer. This color is used to paint
     * the background of the drawing area and can be used to apply constant
     * background colors to objects that are drawn onto the drawing area.
     * </p>
     *
     * @param color
     */
    public void setBackground(Color color);

    /**
     * <p>
     * Sets the width of the lines drawn by this renderer in pixels.
     * </p>
     */
    public void setLineWidth(int width);

    /**
     * <p>
     * Draws a line through the points with x1/y1 as the beginning point and
     * x2/y2 as the last point from which we will draw the line to.
     * </p>
     */
    public void drawLine(int x1, int y1, int x2, int y2);

    /**
     * <p>
     * Draws the outline of a circle or ellipse that fits the specified
     * rectangle.
     * </p>
     */
    public void drawOval(int x, int y, int width, int height);

    /**
     * <p>
     * Fills a circle or ellipse that fits the specified rectangle.
     * </p>
     */
    public void fillOval(int x, int y, int width, int height);

    /**
     * <p>
     * Paints (fills) the pie-shaped arc onto the display at x, y with the
     * start angle and the width of the arc in angle degrees.<BR>
     * Note that the angle 0.0 corresponds to the point at x+width.
     * </p>
     */
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    /**
     * <p>
     * Paints (strokes) the pie-shaped arc onto the display at x, y with the
     * start angle and the width of the arc in angle degrees.<BR>
     * Note that the angle 0.0 corresponds to the point at x+width.
     * </p>
     */
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle);

    /**
     * <p>
     * Draws a rectangle. Note that you also must describe the left bottom corner.
     * </p>
     */
    public void drawRectangle(int x, int y, int width, int height);

    /**
     * <p>
     * Fills a rectangle. Note that you describe the left bottom corner.
     * </p>
     */
    public void fillRectangle(int x, int y, int width, int height);

    /**
     * <p>
     * Draws a polygon followed from the drawn lines.
     * </p>
     *
     * @param points the coordinates of the polygon's points.
     */
    public void drawPolygon(int[] points);

    /**
     * <p>
     * Fills a path.
     * </p>
     *
     * @param points the coordinates of the polygon's points.
     */
    public void fillPolygon(int[] points);

    /**
     * <p>
     * Draws a polyline.
     * </p>
     *
     * @param points the Points which defines the polyline.
     */
    public void drawPolyline(ArrayList<Point2D> points);

    /**
     * <p/>
     * Draws the passed string on the drawing area. Note that the text drawn is
     * clipped if it ensures the boundaries.
     * </p>
     */
    public void drawString(String text, int x, int y);

    /**
     * <p>
     * Adds a RendererActionListener to the renderer. Note that the renderer
     * does not check if the new RendererActionListener is already registered
     * and can be registered more than once then.
     * </p>
     */
    public void addRendererActionListener(RendererActionListener listener);

    /**
     * This runs r on the renderer's own execution context, as opposed to running it on the
     * caller's thread.
     */
    public void asyncExec(Runnable r);
}
