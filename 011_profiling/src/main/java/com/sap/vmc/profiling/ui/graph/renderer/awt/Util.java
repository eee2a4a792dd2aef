package com.sap.vmc.profiling.ui.graph.renderer.awt;

import com.sap.vmc.profiling.ui.graph.renderer.Font;

public class Util {

	/**
	 * Create an awt.Color from an common Color
	 * 
	 * @param color
	 *            common color
	 * @return awt.Color
	 */
	public static java.awt.Color getAWTColor(com.sap.vmc.profiling.ui.graph.renderer.Color color) {
		// Only red, green and blue are copied. Any alpha is dropped and the result is always
		// opaque.
		return new java.awt.Color(color.red, color.green, color.blue);
	}

	/**
	 * Create a common Color from an awt.Color
	 * 
	 * @param color
	 *            awt.Color
	 * @return common Color
	 */
	public static com.sap.vmc.profiling.ui.graph.renderer.Color getColor(java.awt.Color color) {
		return new com.sap.vmc.profiling.ui.graph.renderer.Color(color.getRed(), color.getGreen(), color.getBlue());
	}

	/**
	 * Return the {@link java.awt.Font#PLAIN}, {@link java.awt.Font#BOLD} or
	 * {@link java.awt.Font#ITALIC} attribute matching to the given style
	 * 
	 * @param style
	 * @return awt font style
	 */
	public static int getAWTFontStyle(Font.Style style) {
		switch (style) {
		case NORMAL:
			return java.awt.Font.PLAIN;
		case BOLD:
			return java.awt.Font.BOLD;
		case ITALIC:
			return java.awt.Font.ITALIC;
		default:
			return java.awt.Font.PLAIN;
		}
	}
	
	
	/**
	 * Return the Font.Style style attribute matching to the given awt font
	 * style,
	 * 
	 * @param awt_style
	 * @return font style
	 */
	public static Font.Style getFontStyle(int awt_style) {
		// The numbers 0, 1 and 2 are the values of java.awt.Font.PLAIN, BOLD and ITALIC.
		// BOLD|ITALIC (3) and any other value become NORMAL.
		switch (awt_style) {
		case 0:
			return Font.Style.NORMAL;
		case 1:
			return Font.Style.BOLD;
		case 2:
			return Font.Style.ITALIC;
		default:
			return Font.Style.NORMAL;
		}
	}

	/**
	 * Build an awt font from a common font.
	 * 
	 * @param font
	 * @return awt font
	 */
	public static java.awt.Font getAWTFont(Font font) {
		// A style with no matching case becomes PLAIN, so a bold-italic style cannot round-trip
		// through these two methods.
		return new java.awt.Font(font.getName(), Util.getAWTFontStyle(font
				.getStyle()), font.getSize());
	}

	/**
	 * Build a common font from an awt font.
	 * 
	 * @param font
	 * @return common font
	 */
	public static Font getFont(java.awt.Font font) {
		return new com.sap.vmc.profiling.ui.graph.renderer.Font(font.getName(), font
				.getSize(), Util.getFontStyle(font.getStyle()));
	}
}
