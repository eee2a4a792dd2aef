package com.sap.vmc.monitor.jarm;

/**
 * MonitorException: a generic class for TS exceptions. A prefix is
 * added to the exception message to inform the caller about the nature
 * of this error.
 *
 */
public class MonitorException extends Exception {

    /**
     * Message prefix.
     */
    static private String prefix = "MonitorException: ";

    /**
     * Constructor.
     *
     * @param aMessage the message for this MonitorException object.
     */
    public MonitorException(String aMessage) {
        // The prefix is prepended, so getMessage always starts with "MonitorException: ". A null
        // message becomes the text "null" after the prefix.
        super(prefix + aMessage);
    }
}
