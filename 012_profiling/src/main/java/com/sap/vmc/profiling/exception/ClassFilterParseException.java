/*
 * Checked exception with a detail message, declared by the readers below that build a ClassFilter
 * from stream text.
 */
package com.sap.vmc.profiling.exception;

public class ClassFilterParseException extends Exception {

    private static final long serialVersionUID = -3068751846418880268L;

    public ClassFilterParseException(String message) {
        super(message);
    }

}
