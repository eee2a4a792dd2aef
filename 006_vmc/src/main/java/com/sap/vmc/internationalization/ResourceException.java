package com.sap.vmc.internationalization;

/**
 * A text or message resource cannot be found or read.
 */
public class ResourceException extends Exception {

    /**
     * Keeps only the message; no cause is attached.
     */
    public ResourceException(String message) {
        super(message);
    }

    /**
     * The cause stays available through getCause, so the underlying failure is not lost.
     */
    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
