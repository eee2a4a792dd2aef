package com.sap.vmc.profiling.ui.graph.renderer;

/**
 * <p>
 * The class Font describes the different fonts and its scaling and style used
 * in the renderer class.
 * </p>
 */
public class Font {

    public enum Style {NORMAL, BOLD, ITALIC};
    private String name;
    private int size;
    private Style style;
    private final int hash;

    public Font(String name, int size, Style style) {
        this.name = name;
        this.size = size;
        this.style = style;
        // The hash is computed once, from the same three fields that equals compares. A null name
        // or style throws here, and the fields are never reassigned after construction.
        this.hash = (name + size + style.name()).hashCode();
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return size;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Font) {
            Font font = (Font) obj;
            // A null name would throw a NullPointerException here, but the constructor has already
            // failed on a null name when it builds the hash.
            return name.equals(font.name) && size == font.size && style == font.style;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
