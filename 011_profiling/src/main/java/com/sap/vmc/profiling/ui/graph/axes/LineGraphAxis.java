/*
 * Draws one axis, vertical or horizontal, of a line graph onto a Renderer, using the range and
 * raster of a shared LineGraphAxesModel. The constructor registers the axis with both the renderer
 * and the model, so it repaints when the drawing area is initialised or repainted and when the
 * model reports a change that touches its orientation. A repaint clears the area, draws the axis
 * line, main ticks at each raster step, finer minor ticks and then captions. Captions that would
 * overlap the previous one are skipped; the text comes from an optional caption provider or else
 * from the rounded value.
 */
package com.sap.vmc.profiling.ui.graph.axes;

import com.sap.vmc.profiling.ui.graph.dataset.Point2D;
import com.sap.vmc.profiling.ui.graph.renderer.Color;
import com.sap.vmc.profiling.ui.graph.renderer.Renderer;
import com.sap.vmc.profiling.ui.graph.renderer.RendererActionListener;

public class LineGraphAxis implements RendererActionListener, LineGraphAxisModelListener {

    public static final int VERTICAL_ORIENTATION = 0;
    public static final int HOROZONTAL_ORIENTATION = 1;

    private Renderer renderer;
    private LineGraphAxesModel model;

    private LineGraphAxisCaptionProvider provider;

    private final int current_orientation;
    /**
     * Pixel limit of the last drawn caption: its right edge on a horizontal axis and its anchor y
     * on a vertical one; labelFirstScale resets it at the start of each caption pass.
     */
    private int last_labeled_offset;

    public LineGraphAxis(Renderer renderer, LineGraphAxesModel model, int orientation) {
        this.renderer = renderer;
        this.model = model;

        // Any orientation value other than VERTICAL_ORIENTATION gives a horizontal axis.
        if (orientation == VERTICAL_ORIENTATION)
            current_orientation = VERTICAL_ORIENTATION;
        else
            current_orientation = HOROZONTAL_ORIENTATION;

        // These registrations drive every repaint of the axis.
        renderer.addRendererActionListener(this);
        model.addAxisListener(this);

    }

    /**
     * Replaces any earlier provider; without one, captions are String.valueOf of the rounded
     * value.
     */
    public void addAxisCaptionProvider(LineGraphAxisCaptionProvider caption_provider) {
        this.provider = caption_provider;
    }

    public void repaintAxis() {

        if (current_orientation == VERTICAL_ORIENTATION)
            repaint(model.getYAxisRasterSize(), model.getYRange(), model.getMinY(),
                    renderer.getHeight(), model.getYAxisRoundingFactor());

        else
            repaint(model.getXAxisRasterSize(), model.getXRange(), model.getMinX(),
                    renderer.getWidth(), model.getXAxisRoundingFactor());

        // Shows the buffered drawing once the whole axis is drawn.
        renderer.showScreenBuffer();
    }

    private void repaint(double raster, double range, double min_value, int length, int round) {
        renderer.clearDrawingArea();
        renderer.setForeground(Color.GRAY);

        // draw axis line
        drawAxisLine();

        // draw main scale units
        for (double i = raster; i < range; i += raster) {
            // i steps over raster multiples strictly below range, so neither end of the range gets
            // a tick. Rounding to the model's digit count drops the floating drift that repeated
            // adding builds up.
            double value = round(min_value + i, round);
            drawScaleUnit(value, true);

        }

        // draw small scale units
        int div = 1;
        // Raises the divisor until minor ticks are at most 10 pixels apart; div++ runs after the
        // test, so div ends one above the passing value. E.g. raster 20 at 5 pixels per unit is
        // 100 pixels: the test fails at div 10, div becomes 11, and minor ticks fall about 9
        // pixels apart.
        while (raster / (div++) * (length / range) > 10) {
        }

        double raster_small = raster / div;
        for (double i = raster_small; i < range; i += raster_small) {
            // Minor tick values keep one more decimal than main ones.
            double value = round(min_value + i, round + 1);
            drawScaleUnit(value, false);
        }

        // draw main labels
        renderer.setForeground(Color.BLACK);
        for (double i = raster; i < range; i += raster) {
            double value = round(min_value + i, round);
            String caption = provider == null ? String.valueOf(value) : provider
                    .provideScaleUnitCaption(value, raster);


            // i == raster is exact because the first iteration assigns raster itself; that caption
            // resets the overlap tracking. The caption whose next step would reach range gets the
            // end checks of labelLastScale.
            if (i == raster)
                labelFirstScale(value, caption);
            else if (i + raster >= range)
                labelLastScale(value, caption);
            else
                labelScale(value, caption);
                 
        }

    }

    private double round(double value, int factor) {
        // Rounds to factor decimals, e.g. 12.345 with factor 1 gives 123 / 10 = 12.3.
        return Math.round(value * Math.pow(10, factor)) / Math.pow(10, factor);
    }

    private void drawAxisLine() {
        // A horizontal axis runs along the bottom at y = height, a vertical one along the right
        // edge at x = width - 1.
        if (current_orientation == HOROZONTAL_ORIENTATION)
            renderer.drawLine(0, renderer.getHeight(), renderer.getWidth(), renderer.getHeight());
        else
            renderer.drawLine(renderer.getWidth() - 1, 0, renderer.getWidth() - 1,
                    renderer.getHeight());

    }

    private void drawScaleUnit(double value, boolean big) {

        // Main ticks are half a font height long and minor ones a quarter, both drawn inward from
        // the axis edge.
        int offset = renderer.getFontHeight() / (big ? 2 : 4);
        if (current_orientation == VERTICAL_ORIENTATION) {
            int y = model.getYPosition(renderer.getHeight(), value);
            renderer.drawLine(renderer.getWidth(), y, renderer.getWidth() - offset, y);
        } else {
            int x = model.getXPosition(renderer.getWidth(), value);
            renderer.drawLine(x, renderer.getHeight(), x, renderer.getHeight() - offset);
        }
    }

    private void labelFirstScale(double value, String caption) {
        last_labeled_offset = 0;
        if (current_orientation == HOROZONTAL_ORIENTATION) {
            int x = model.getXPosition(renderer.getWidth(), value);
            
            // Captions are centered on their tick; the first one is drawn only if its left half
            // fits, and its right edge becomes the overlap limit.
            int size = renderer.getStringWidth(caption) / 2;

            if (size <= x) {
                renderer.drawString(caption, x - size, renderer.getHeight() - renderer.getFontHeight());
                last_labeled_offset = x + size;
            }
        } else {
            int[] str_size = getTextSize(caption);
            // A vertical caption may span several lines: the first is drawn at the tick plus half
            // the text height, and y drops by one font height per further line. Text is
            // right-aligned, leaving a font-height gap for the ticks.
            int y =  model.getYPosition(renderer.getHeight(), value)+str_size[1] / 2;
 
            last_labeled_offset = y;

            int x = renderer.getWidth() - str_size[0] - renderer.getFontHeight();

           

            for (String line : caption.split("\n")) {

                renderer.drawString(line, x, y);
                y -= renderer.getFontHeight();
            }
        }
    }

    private void labelLastScale(double value, String caption) {
        if (current_orientation == HOROZONTAL_ORIENTATION) {
            int x = model.getXPosition(renderer.getWidth(), value);
            int size = renderer.getStringWidth(caption) / 2;
            
            // The last horizontal caption must clear the previous one and end within the width;
            // nothing follows it, so the limit is not updated.
            if ((x - size) > last_labeled_offset && (x + size) <= renderer.getWidth())
                renderer.drawString(caption, x - size, renderer.getHeight()
                        - renderer.getFontHeight());

        } else {
            int[] str_size = getTextSize(caption);
            int x = renderer.getWidth() - str_size[0] - renderer.getFontHeight();
            int y = model.getYPosition(renderer.getHeight(), value)+str_size[1] / 2;

            // Same gap rule as labelScale for vertical captions.
            if (y - str_size[1] - 5 > last_labeled_offset) {
                last_labeled_offset = y;
                for (String line : caption.split("\n")) {

                    renderer.drawString(line, x, y);
                    y -= renderer.getFontHeight();
                }
            }
        }

    }

    private void labelScale(double value, String caption) {
        if (current_orientation == HOROZONTAL_ORIENTATION) {
            int x = model.getXPosition(renderer.getWidth(), value);
            int size = renderer.getStringWidth(caption) / 2;

            // A caption is drawn only when its left edge lies more than 5 pixels past the previous
            // caption's right edge; a skipped caption leaves the limit, so the next tick is tested
            // against the same caption.
            if ((x - size) > (last_labeled_offset + 5)) {
                renderer.drawString(caption, x - size, renderer.getHeight() - renderer.getFontHeight());
                last_labeled_offset = x + size;

            }
        } else {
            int[] str_size = getTextSize(caption);
            int x = renderer.getWidth() - str_size[0] - renderer.getFontHeight();
            int y = model.getYPosition(renderer.getHeight(), value) + str_size[1] / 2;
            // Drawn only if y minus the text height and a 5 pixel gap still exceeds the previous
            // caption's y, e.g. with previous y 40 and text height 12 the new y must exceed 57.
            if (y - str_size[1] - 5 > last_labeled_offset) {
                last_labeled_offset = y;
                for (String line : caption.split("\n")) {
                   
                    renderer.drawString(line, x, y);
                    y -= renderer.getFontHeight();
                }

            }
        }
    }
    private int[] getTextSize(String str) {
        String[] lines = str.split("\n");
        int max_width = 0;
        for (String line : lines) {

            int width = renderer.getStringWidth(line);
            if (max_width < width)
                max_width = width;
        }
        // Returns the widest line's width and the line count times the font height.
        return new int[] { max_width, lines.length * renderer.getFontHeight() };
    }

    /**
     * Mouse events do not affect the axis.
     */
    public void mouseClickedLeft(Renderer source, int x, int y) {
    }

    public void mouseClickedRight(Renderer source, int x, int y) {
    }

    public void mouseDoubleClicked(Renderer source, int x, int y) {
    }

    public void mouseMoved(Renderer source, int x, int y) {
    }

    public void mouseMovedByRightPressed(Renderer source, int x, int y) {
    }

    public void mouseSelectedArea(Renderer source, Point2D p1, Point2D p2) {
    }

    public void initializedDrawingArea(Renderer source) {
        repaintAxis();
    }

    public void repaintDrawingArea(Renderer source) {
        repaintAxis();
    }

    /**
     * A resize alone does not redraw the axis; it waits for the next repaint or model event.
     */
    public void resizedDrawingArea(Renderer source) {
    }

    public void adjustedBothAxis(LineGraphAxesModel source) {
        repaintAxis();
    }

    public void adjustedXAxis(LineGraphAxesModel source) {
        // Only the horizontal axis reacts to X-only changes, and only the vertical one to Y-only
        // changes.
        if (current_orientation == HOROZONTAL_ORIENTATION)
            repaintAxis();
    }

    public void adjustedYAxis(LineGraphAxesModel source) {
        if (current_orientation == VERTICAL_ORIENTATION)
            repaintAxis();
    }

}
