package com.sap.vmc.sat;

/**
 * Command has failed. The detail message contains actual reason for failure.
 */
public class SatException extends Exception {

    /**
     * Creates an instance.
     *
     * @param message
     *            the detailed message.
     */
    public SatException(String message) {
        // The static prefix is already set when this runs, so "disk full" becomes "SatException:
        // disk full".
        super(prefix + message);
    }

    private static String prefix = "SatException: ";
}
