package com.sap.vmc.logging;

/**
 * The names of the severities of log and trace messages.
 */
public class Severity {

    /**
     * VALUES and NAMES are parallel: NAMES[i] names VALUES[i], so both must keep the same length
     * and order.
     */
    private static final int[] VALUES = { 0, 100, 200, 300, 400, 500, 600, 700, 701 };

    private static final String[] NAMES = { "All", "Debug", "Path", "Info", "Warning", "Error", "Fatal", "Max", "None" };

    /**
     * @return the name of a severity (at most 8 characters), or its number if it has no name
     */
    public static String toString(int severity) {
        // toString(400) gives "Warning"; toString(450) has no name and gives "450".
        for (int i = 0; i < VALUES.length; i++) {
            if (VALUES[i] == severity) {
                return NAMES[i];
            }
        }
        return Integer.toString(severity);
    }

    /**
     * @param name a name as returned by <code>toString</code>, in any case, or a number
     * @return the severity
     * @throws IllegalArgumentException if the name is neither a severity name nor a number
     */
    public static int parse(String name) throws IllegalArgumentException {
        // Case is ignored, so "warning" and "WARNING" both give 400.
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return VALUES[i];
            }
        }
        // A null name gets here because equalsIgnoreCase(null) is always false.
        if (name == null) {
            throw new IllegalArgumentException("null severity");
        }
        // NumberFormatException is an IllegalArgumentException, so " 450 " gives 450 and "x"
        // throws; numbers outside VALUES are accepted.
        return Integer.parseInt(name.trim());
    }
}
