package com.sap.vmc.core.sharing;

/**
 * Thrown when an object graph holds an object of a class that cannot be stored in a shared closure.
 */
public class NotShareableException extends Exception {

    private static final long serialVersionUID = 3306413519224522441L;

    public NotShareableException(String message) {
        super(message);
    }

    public NotShareableException(ShareabilityProperties properties) {
        // The message is the properties' text, e.g. "Class 'X' is not a shareable class (reasons
        // 0x40)".
        super(properties.toString());
    }
}
