package com.sap.engine.lib.cpt;

/**
 * Failure to read or write the CPT store.
 */
public class CPTIOException extends CPTException {

    /**
     * CPTWriter.write rolls back on this type before rethrowing it.
     */
    public CPTIOException(String message) {
        super(message);
    }

    public CPTIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
