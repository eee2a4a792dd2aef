package com.sap.vmc.classload.exception;

/**
 * The JAR index of a jar names another jar for a package that jar does not hold.
 */
public class InvalidJarIndexException extends RuntimeException {

    /**
     * Unchecked, so it passes through lookup methods that declare no exceptions.
     */
    public InvalidJarIndexException(String message) {
        super(message);
    }
}
