/*
 * Unchecked exception, created with or without a detail message, so methods can throw it without a
 * throws clause.
 */
package com.sap.vmc.profiling.exception;

public class IllegalDataFormatException extends RuntimeException {

    private static final long serialVersionUID = 6138390243982229597L;

    public IllegalDataFormatException() {
        super();
    }

    public IllegalDataFormatException(String msg) {
        super(msg);
    }
}
