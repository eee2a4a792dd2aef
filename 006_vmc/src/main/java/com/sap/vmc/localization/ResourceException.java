package com.sap.vmc.localization;

/**
 * A resource bundle cannot be found or read.
 */
public class ResourceException extends Exception {

    /**
     * The cause stays available through getCause, so the underlying failure is not lost.
     */
    public ResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
