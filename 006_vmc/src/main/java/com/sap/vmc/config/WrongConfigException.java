package com.sap.vmc.config;

/**
 * A configuration does not hold what its user expects.
 */
public class WrongConfigException extends ConfigException {

    public WrongConfigException() {
        // Passes a null message, so getMessage() returns null.
        super(null);
    }

    public WrongConfigException(String message) {
        super(message);
    }
}
