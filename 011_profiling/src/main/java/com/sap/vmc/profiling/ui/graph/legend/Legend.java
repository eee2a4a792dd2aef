package com.sap.vmc.profiling.ui.graph.legend;

import com.sap.vmc.profiling.ui.graph.dataset.Point2D;
import com.sap.vmc.profiling.ui.graph.renderer.Color;
import com.sap.vmc.profiling.ui.graph.renderer.Renderer;
import com.sap.vmc.profiling.ui.graph.renderer.RendererActionListener;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * <p/>
 * A legend allows the legend of graph(s). Through the use of the
 * com.sap.vmc.profiling.ui.graph.renderer.Renderer interface and the
 * com.sap.vmc.profiling.ui.graph.renderer.RendererActionListener interface the
 * class offers cross-platform support.
 * </p>
 */
public class Legend implements RendererActionListener {

    /**
     * the list of LegendItems
     */
    private ArrayList<LegendItem> legendItems = new ArrayList<LegendItem>();

    /**
     * the renderer
     */
    private Renderer renderer;

    /**
     * <p/>
     * Creates a new Legend with the given renderer.
     * </p>
     */
    public Legend(Renderer renderer) {
        // The listener is registered in the constructor, so initialize, repaint and resize events
        // trigger repaintLegend from the start. The renderer must not be null.
        this.renderer = renderer;
        this.renderer.addRendererActionListener(this);
    }

    /**
     * <p/>
     * Returns an array of all LegendItems that are part of this legend.
     * </p>
     *
     * @return the array of all LegendItems that are part of this legend.
     */
    public LegendItem[] getItems() {
        LegendItem[] result = new LegendItem[legendItems.size()];
        // The result is a snapshot array, so changing it does not affect the legend's item list.
        return legendItems.toArray(result);
    }

    /**
     * <p/>
     * Appends all LegendItem in the specified list to this legend.
     * </p>
     *
     * @param items the list of LegendItems which should be appended.
     */
    public void appendItems(ArrayList<LegendItem> items) {
        legendItems.addAll(items);
    }

    /**
     * <p/>
     * Appends the specified LegendItem to the list of LegendItems.
     * </p>
     *
     * @param item the LegendItem which should be added to the list.
     */
    public void appendItem(LegendItem item) {
        legendItems.add(item);
    }

    /**
     * <p/>
     * Removes the specified LegendItem to the list of LegendItems assiciated
     * with this legend.
     * </p>
     *
     * @param item the LegendItem which should be removed from the list.
     */
    public void removeItem(LegendItem item) {
        // Removal relies on the item's equals method and removes only the first match.
        legendItems.remove(item);
    }

    /**
     * <p/>
     * Removes all LegendItems of this Legend.
     * </p>
     */
    public void removeAllItems() {
        legendItems.clear();
    }

    /**
     * the background color of the legend
     */
    private Color legend_background = Color.WHITE;

    /**
     * the space between two items of the legend
     */
    private static final int ITEM_H_SPACE = 10;

    /**
     * the vertical space between the border of the legend and the items
     */
    private static final int ITEM_V_SPACE = 5;

    /**
     * the extends of the legend
     */
    private PaintingArea legend_area;

    /**
     * <p/>
     * Sets the background color of the legend.
     * </p>
     *
     * @param color the color which should be set for the background of the
     *              legend.
     */
    public void setLegendBackground(Color color) {
        this.legend_background = color;
    }

    /**
     * graphical areas of all currently drawn items of the legend
     */
    private ArrayList<PaintingArea> drawn_items = new ArrayList<PaintingArea>();

    /**
     * <p/>
     * Repaints this legend and shows the screen buffer of the renderer
     * afterwards.
     * </p>
     *
     * @see Renderer#showScreenBuffer()
     */
    public void repaintLegend() {
        // The whole drawing area is cleared, so this renderer is assumed to be used by the legend
        // alone.
        renderer.clearDrawingArea();

        // When there are no items, legend_area is reset, so mouse hit tests are ignored until the
        // next paint with items.
        if (legendItems.size() > 0) {
            // draw it new
            legend_area = createLegendArea();
            drawItems();
        } else {
            legend_area = null;
            drawn_items.clear();
        }

        renderer.showScreenBuffer();
    }

    /**
     * <p/>
     * Create the legend area on the renderer.
     * </p>
     *
     * @return the graphical area of the laid out legend.
     */
    private PaintingArea createLegendArea() {
        int legend_width = calculateLegendWidth();
        int legend_height = calculateLegendHeight();

        // The legend is centred on the drawing area. Here y is the bottom edge, following the
        // renderer's bottom-left rectangle convention, so the stored area spans from y - height up
        // to y.
        int x = renderer.getWidth() / 2 - legend_width / 2;
        int y = renderer.getHeight() / 2 + legend_height / 2;

        renderer.setBackground(legend_background);
        renderer.fillRectangle(x, y, legend_width, legend_height);
        renderer.drawRectangle(x, y, legend_width, legend_height);

        // The hit-test area is stored from the top edge, at y - legend_height, so that isIn can
        // compare against y_min and y_max.
        return new PaintingArea(x, y - legend_height, legend_width, legend_height);
    }

    /**
     * <p/>
     * Draws all contained items to the renderer.
     * </p>
     */
    private void drawItems() {
        int font_height = renderer.getFontHeight();
        // Text is drawn from its baseline, ITEM_V_SPACE above the bottom edge of the legend. For
        // example, with a bottom edge at y_max = 120 the baseline sits at 115.
        int y = legend_area.y_max - ITEM_V_SPACE;
        int x = legend_area.x_min + ITEM_H_SPACE;

        // The hit-test areas are rebuilt on every paint so that they match the current layout.
        drawn_items.clear();

        for (LegendItem item : legendItems) {
            int item_width = drawItem(x, y, item);
            drawn_items.add(new PaintingArea(x, y - font_height, item_width, font_height, item));
            // Items are laid out on one horizontal row with no wrapping. The advance matches
            // calculateLegendWidth, so the last item ends ITEM_H_SPACE before the right edge.
            x += item_width + ITEM_H_SPACE;
        }
    }

    /**
     * <p/>
     * Draws a LegendItem to the renderer and returns it's width.
     * </p>
     *
     * @param x    the x-coordinate of the lower left corner of the item.
     * @param y    the y-coordinate of the lower left corner of the item.
     * @param item a LegendItem which should be drawn on the renderer.
     * @return the width of the LegendItem on the renderer.
     */
    private int drawItem(int x, int y, LegendItem item) {
        int font_height = renderer.getFontHeight();
        // These 5-pixel values must stay equal to the ones in calculateItemWidth. Otherwise the
        // drawn items and the computed legend width drift apart.
        int lbl_width = 5;
        int lbl_space = 5;

        renderer.setBackground(item.getItemColor());
        renderer.fillRectangle(x, y, lbl_width, font_height);
        renderer.drawRectangle(x, y, lbl_width, font_height);

        renderer.setForeground(Color.BLACK);
        renderer.drawString(item.getItemText(), x + lbl_width + lbl_space, y);
        return lbl_width + lbl_space + renderer.getStringWidth(item.getItemText());
    }

    /**
     * <p/>
     * Calculates the width of an item on the rendere.
     * </p>
     *
     * @param item an LegendItem of which the width should be calculated.
     * @return the calculated widht of the LegendItem.
     */
    private int calculateItemWidth(LegendItem item) {
        int lbl_width = 5;
        int lbl_space = 5;

        return lbl_width + lbl_space + renderer.getStringWidth(item.getItemText());
    }

    /**
     * <p/>
     * Calculates the total width of the legend on the renderer. It is the sum
     * of all item widths of eventually contained items.
     * </p>
     *
     * @return the calculated width of the whole legend.
     */
    private int calculateLegendWidth() {
        // The total is the left padding plus, for each item, its width and a trailing gap. For
        // example, two items 40 and 60 wide give 10 + 50 + 70 = 130.
        int size = ITEM_H_SPACE;

        for (LegendItem item : legendItems) {
            size += calculateItemWidth(item) + ITEM_H_SPACE;
        }

        return size;
    }

    /**
     * <p/>
     * Calculates the total height of the legend on the renderer. It is the
     * height of one item plus a defined spacing (see definition of ITEM_V_SPACE
     * for details).
     * </p>
     *
     * @return the calculated height of the whole legend.
     * @see #ITEM_V_SPACE
     */
    private int calculateLegendHeight() {
        // The legend is one text row tall, with ITEM_V_SPACE of padding above and below. For a
        // font height of 12 this gives 22.
        return renderer.getFontHeight() + 2 * ITEM_V_SPACE;
    }

    /**
     * the listeners for this legend
     */
    private HashSet<LegendListener> listeners = new HashSet<LegendListener>();

    /**
     * <p/>
     * Adds a LegendListener to the legend.
     * </p>
     *
     * @param listener a LegendListener.
     */
    public void addLegendListener(LegendListener listener) {
        listeners.add(listener);
    }

    /**
     * <p/>
     * Removes a LegendListener from the legend.
     * </p>
     *
     * @param listener a LegendListener.
     */
    public void removeLegendListener(LegendListener listener) {
        listeners.remove(listener);
    }

    /**
     * <p/>
     * Notifies a selection of a LegendItem to all listeners.
     * </p>
     *
     * @param item a LegendItem that was selected.
     */
    private void notifyItemSelected(LegendItem item) {
        for (LegendListener l : listeners) {
            l.itemSelected(item);
        }
    }

    private void notifyMouseOver(LegendItem item) {
        for (LegendListener l : listeners) {
            l.mouseOver(item);
        }
    }

    public void mouseClickedLeft(Renderer source, int x, int y) {
        // Before the first paint, legend_area is null, so clicks are ignored until then.
        if (legend_area != null && legend_area.isIn(x, y)) {
            for (PaintingArea area : drawn_items) {
                if (area.isIn(x, y)) {
                    notifyItemSelected(area.item);
                    // Only the first matching item is reported, even where the inclusive edges of
                    // neighbouring areas meet.
                    break;
                }
            }
        }
    }

    public void mouseClickedRight(Renderer source, int x, int y) {
    }

    public void mouseDoubleClicked(Renderer source, int x, int y) {
    }

    public void mouseMoved(Renderer source, int x, int y) {
        if (legend_area != null && legend_area.isIn(x, y)) {
            for (PaintingArea area : drawn_items) {
                if (area.isIn(x, y)) {
                    notifyMouseOver(area.item);
                    break;
                }
            }
        }
    }

    public void mouseMovedByRightPressed(Renderer source, int x, int y) {
    }

    public void mouseSelectedArea(Renderer source, Point2D p1, Point2D p2) {
    }

    public void initializedDrawingArea(Renderer source) {
        repaintLegend();
    }

    public void repaintDrawingArea(Renderer source) {
        repaintLegend();
    }

    public void resizedDrawingArea(Renderer source) {
        repaintLegend();
    }

    /**
     * <p/>
     * The internal class PaintingArea holds the graphical extends of a
     * graphical object and is used for masuring its values like possible
     * composite-boxes.
     * </p>
     */
    private static class PaintingArea {

        /**
         * the corrdinates of the Legend object
         */
        public int x_min, y_min, x_max, y_max;

        /**
         * the item of an item is graphically represented by this area.
         */
        public LegendItem item;

        /**
         * <p/>
         * Creates a new area with the given x- general x-coordinate, y- general
         * y-coordinate, with-width of the graphical object and height Hight of
         * the graphical object.
         */
        public PaintingArea(int x, int y, int width, int height) {
            x_min = x;
            x_max = x + width;
            y_min = y;
            y_max = y + height;
        }

        /**
         * <p/>
         * Creates a new area with the given x- general x-coordinate, y- general
         * y-coordinate, with-width of the graphical object and height Hight of
         * the graphical object. Further, the corresponding LegendItem of that
         * area is passed.
         */
        public PaintingArea(int x, int y, int width, int height, LegendItem item) {
            this(x, y, width, height);
            this.item = item;
        }

        /**
         * <p/>
         * Checks if the given x-coordinate and y-coordinate are within this
         * painting area.
         *
         * @return true if x, y is in this area, false otherwise.
         */
        public boolean isIn(int x, int y) {
            // The bounds are inclusive on all sides, so a point on a shared edge lies inside both
            // areas.
            return x >= x_min && x <= x_max && y >= y_min && y <= y_max;
        }
    }
}
