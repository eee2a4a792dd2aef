package com.sap.vmc.internationalization;

import java.util.Map;

/**
 * Fills the place holders of a plain text: numbered ones from an array, named ones from a map.
 */
public abstract class ClearTextFormatter {

    public abstract String formatClearText(String text, Object[] args);

    public abstract String formatClearText(String text, Map stringArgs);

    /**
     * Fills numbered and named place holders together; the two-argument forms fill only one kind.
     */
    public abstract String formatClearText(String text, Object[] args, Map stringArgs);
}
