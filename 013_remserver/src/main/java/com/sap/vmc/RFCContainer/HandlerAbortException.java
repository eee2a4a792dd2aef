package com.sap.vmc.RFCContainer;

/**
 * Thrown by a {@link Handler} that can serve no further calls: the RFC
 * container drops it and creates a new one for the next call.
 */
public class HandlerAbortException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * This form is for aborts without an underlying cause, and the other keeps the cause in the
     * chain.
     */
    public HandlerAbortException(String message) {
        super(message);
    }

    public HandlerAbortException(String message, Throwable cause) {
        super(message, cause);
    }

}
