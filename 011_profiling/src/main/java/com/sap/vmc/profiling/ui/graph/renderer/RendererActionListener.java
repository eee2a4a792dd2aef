package com.sap.vmc.profiling.ui.graph.renderer;

import com.sap.vmc.profiling.ui.graph.dataset.Point2D;

/**
 * <p>
 * The listener interface receiving drawing area and mouse events (resize,
 * repaint, mouse moves and clicks ...). Class that is interested in processing
 * such an event implements this interface. The listener object created from
 * that class is then registered with a class using the class'
 * addRendererActionListener method. When an event occurs, that object's
 * appropriate method is called.
 * </p>
 */
public interface RendererActionListener {

    /**
     * <p/>
     * The resizedDrawingArea method is called when the drawing area of the
     * renderer is resized.
     * </p>
     */
    public void resizedDrawingArea(Renderer source);

    /**
     * <p>
     * The repaintDrawingArea method is called when the drawing area should be
     * painted.
     * </p>
     */
    public void repaintDrawingArea(Renderer source);

    /**
     * <p>
     * The initializedDrawingArea method is called when the drawing area has
     * been initialized.
     * </p>
     */
    public void initializedDrawingArea(Renderer source);

    /**
     * <p/>
     * The mouseMoved method is invoked when the mouse is moved and no button
     * was pressed before.
     * </p>
     *
     * @param source The orign of the event
     * @param x      The x coordinate of the position of the mouse.
     * @param y      The y coordinate of the position of the mouse.
     */
    public void mouseMoved(Renderer source, int x, int y);

    /**
     * <p>
     * The mouseMovedByRightPressed method is invoked when the mouse is moved
     * and the right button was pressed before. The right button MUST be
     * pressed.
     * </p>
     *
     * @param source The orign of the event.
     * @param x      the x coordinate of the position of the mouse.
     * @param y      the y coordinate of the position of the mouse.
     */
    public void mouseMovedByRightPressed(Renderer source, int x, int y);

    /**
     * <p/>
     * The mouseClickedLeft method is invoked when a mouse button was pressed
     * and then immediately released.
     * </p>
     *
     * @param source The orign of the event
     * @param x      The x coordinate of the position of the mouse.
     * @param y      The y coordinate of the position of the mouse.
     */
    public void mouseClickedLeft(Renderer source, int x, int y);

    /**
     * <p/>
     * The mouseClickedRight method is invoked when a mouse button was pressed
     * and then immediately released.
     * </p>
     *
     * @param source The orign of the event
     * @param x      The x coordinate of the position of the mouse.
     * @param y      The y coordinate of the position of the mouse.
     */
    public void mouseClickedRight(Renderer source, int x, int y);

    /**
     * <p>
     * The mouseDoubleClicked method is called when a mouse button has been
     * double clicked.
     * </p>
     *
     * @param source The orign of the event
     * @param x      The x coordinate of the position of the mouse.
     * @param y      The y coordinate of the position of the mouse.
     */
    public void mouseDoubleClicked(Renderer source, int x, int y);

    /**
     * <p/>
     * The mouseSelectedArea method is some kind of aggregate of the three
     * methods mouseMovedByLeftPressed, mouseClickedLeft and
     * then mouseReleasedLeft. This method passes two Point2D elements to a
     * listener for area-based interaction.
     * </p>
     *
     * @param source   the orign of the event.
     * @param corner_1 the first corner of the selected area.
     * @param corner_2 the second corner of the selected area.
     */
    public void mouseSelectedArea(Renderer source, Point2D corner_1, Point2D corner_2);
}
