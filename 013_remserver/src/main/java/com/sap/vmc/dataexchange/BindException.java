package com.sap.vmc.dataexchange;

/**
 * Thrown when a data exchange container cannot be bound.
 */
public class BindException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This carries only a message and chains no cause.
     */
    public BindException(String message) {
        super(message);
    }

}
