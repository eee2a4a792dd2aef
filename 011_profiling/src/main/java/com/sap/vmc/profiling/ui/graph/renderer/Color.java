package com.sap.vmc.profiling.ui.graph.renderer;

/**
 * <p>
 * The class Color describes a color by its red, green and blue parts (0..255)
 * independent of the renderer that draws with it.
 * </p>
 */
public class Color {

    /**
     * The constants are shared instances, which is sound only because the red, green and blue
     * fields are final.
     */
    public static final Color BLACK = new Color(0, 0, 0);
    public static final Color BLUE = new Color(0, 0, 255);
    public static final Color GRAY = new Color(128, 128, 128);
    public static final Color GREEN = new Color(0, 255, 0);
    public static final Color LIGHT_GRAY = new Color(192, 192, 192);
    public static final Color MAGENTA = new Color(255, 0, 255);
    public static final Color ORANGE = new Color(255, 200, 0);
    public static final Color WHITE = new Color(255, 255, 255);
    public static final Color YELLOW = new Color(255, 255, 0);

    /**
     * the fill of a tool tip
     */
    public static final Color TOOLTIP = new Color(255, 255, 225);

    public final int red, green, blue;

    /**
     * No range check is made, so a part outside 0..255 is stored as given.
     */
    public Color(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
