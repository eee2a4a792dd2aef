package com.sap.engine.lib.cpt;

/**
 * Failure of the CPT (performance trace) library.
 */
public class CPTException extends Exception {

    public CPTException(String message) {
        super(message);
    }

    /**
     * Keeps the cause, e.g. the reflection failure when a configured class cannot be created.
     */
    public CPTException(String message, Throwable cause) {
        super(message, cause);
    }
}
