package com.sap.vmc.logging;

/**
 * A log or trace message as read back from a log. Its fields are addressed by number:
 * 0 message text, 1 timestamp, 2 severity, 3 session id, 4 user, 5 thread, 6 log controller name,
 * 7 work process id, 8 VM id, 9 client, 10 localization type (one of the LOC_ constants),
 * 11 resource name, 12 message key, 13 arguments array, 14 arguments map, 15 tail start,
 * 16 tail end.
 */
public interface LogRecord {

    /** Localization type: the message is plain text. */
    public static final Integer LOC_NO_LOCALIZATION = new Integer(0);

    /** Localization type: the message key is a key of a resource bundle. */
    public static final Integer LOC_RESOURCE_BUNDLE = new Integer(1);

    /** Localization type: the message key is a number of a message class. */
    public static final Integer LOC_MESSAGE_CLASS = new Integer(2);

    /**
     * The field number follows the interface comment, so getField(2) gives the severity.
     */
    public Object getField(int field);

    /**
     * @throws IllegalArgumentException if the value does not suit the field
     */
    public void setField(int field, Object value) throws IllegalArgumentException;

    /** The message is localized by a message class and a message number. */
    public void setMessageClassLoc(String messageClass, int messageCode);

    /** The message is localized by a resource bundle and a key. */
    public void setResourceBundleLoc(String resourceBundle, String messageKey);
}
