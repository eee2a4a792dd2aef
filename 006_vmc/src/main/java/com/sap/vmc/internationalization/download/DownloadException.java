package com.sap.vmc.internationalization.download;

/**
 * Texts could not be downloaded from the ABAP system into local resource files.
 */
public class DownloadException extends Exception {

    /**
     * Keeps only the message; no cause is attached.
     */
    public DownloadException(String message) {
        super(message);
    }

    /**
     * The cause stays available through getCause for the failed download step.
     */
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
