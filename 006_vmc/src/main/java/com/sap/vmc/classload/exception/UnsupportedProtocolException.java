package com.sap.vmc.classload.exception;

import java.io.IOException;

/**
 * A URL names a protocol that no repository or database implementation serves.
 */
public class UnsupportedProtocolException extends IOException {

    /**
     * An IOException, so callers opening URLs handle it with other I/O failures.
     */
    public UnsupportedProtocolException(String message) {
        super(message);
    }
}
