package com.sap.vmc.transport.impl;

import com.sap.conn.jco.JCoTable;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

/**
 * Helper class for logging.
 * Wraps the access to the logging and tracing
 * API for the Transport service.
 */
class LogManager {
    /**
     * ABAP message type &quot;is success&quot;.
     */
    public static final String MSG_TYPE_INFO = "I";

    /**
     * ABAP message type &quot;is warning&quot;.
     */
    public static final String MSG_TYPE_WARNING = "W";
    
    /**
     * ABAP message type &quot;is error&quot;.
     */
    public static final String MSG_TYPE_ERROR = "E";
    
    /**
     * ABAP message type &quot;is non-recoverable error&quot;.
     */
    public static final String MSG_TYPE_ABEND = "A";
    
    /**
     * the base application tracing category for the abstraction
     */
    private final LocalizableCategory BASE_CATEGORY;

    /**
     * the base application tracing location
     */
    private final Location BASE_LOCATION;
    
    /**
     * the message ABAP message class to use for application logging
     */
    private final String MSG_CLASS;
    
    /**
     * Constructs a new <code>LogManager</code> binding the given service
     * base name to a category, a location and an ABAP message class.
     * @param categoryPostfix the category name below /System/Server
     * @param locationPostfix the location name
     * @param abapMsgClass the ABAP message class
     */
    LogManager(String categoryPostfix, String locationPostfix, String abapMsgClass) {
        // All three names are required up front, so the final fields below are never null.
        if (categoryPostfix == null || locationPostfix == null || abapMsgClass == null)
            throw new IllegalArgumentException("Category, Location or ABAP Message Class is NULL");
        BASE_CATEGORY = LocalizableCategory.getCategory("/System/Server", categoryPostfix);
        BASE_LOCATION = Location.getLocation(locationPostfix);
        MSG_CLASS = abapMsgClass;
    }
    
    /**
     * Returns the default application logging and tracing category of this
     * service.
     * @return the default Category
     */
    LocalizableCategory getCategory() {
        return BASE_CATEGORY;
    }
    
    
    /**
     * Returns the application logging and tracing category of this
     * service for a specific postfix.
     * <tt>null</tt> will return the base category.
     * @param categoryPostfix the postfix of the category (e.g. a modules name)
     * @return the Category for the specified postfix
     */
    LocalizableCategory getCategory(String categoryPostfix) {
        if (categoryPostfix == null)
            return BASE_CATEGORY;
        // Each call builds a child category named by the postfix under the base category.
        return LocalizableCategory.getCategory(BASE_CATEGORY, categoryPostfix);
    }

    
    /**
     * Returns the default tracing location for the service.
     * @return the default Location
     */
    Location getLocation() {
        return BASE_LOCATION;
    }
    
    
    /**
     * Returns the application logging and tracing location of this
     * service for a specific postfix.
     * <tt>null</tt> will return the base location.
     * @param locationPostfix the postfix of the location (e.g. a modules name)
     * @return the Location for the specified postfix
     */
    Location getLocation(String locationPostfix) {
        if (locationPostfix == null)
            return BASE_LOCATION;
        // Each call builds a child location named by the postfix under the base location.
        return Location.getLocation(BASE_LOCATION, locationPostfix);
    }
    
    
    /**
     * Appends a message to the passed list of messages which will be returned to the sender.
     * @param messages the <tt>JCoTable</tt> of BAPIRET2 messages to extend
     * @param msgType the message type, one of MSG_TYPE_*
     * @param msgNo the message number (from ABAP message class)
     * @param args the error message arguments
     */
    JCoTable appendMessage(JCoTable messages, String msgType, int msgNo, String[] args) {
        // Uses the message class bound to this manager in the constructor.
        return appendMessage(messages, MSG_CLASS, msgType, msgNo, args);
    }
    
    /**
     * Appends a message to the passed list of messages which will be returned to the sender.
     * @param messages the <tt>JCoTable</tt> of BAPIRET2 messages to extend
     * @param msgId the message class
     * @param msgType the message type, one of MSG_TYPE_*
     * @param msgNo the message number (from ABAP message class)
     * @param args the error message arguments
     */
    JCoTable appendMessage(JCoTable messages, String msgId, String msgType, int msgNo, String[] args) {
        // Adds a row at the end and fills it by column position, not by field name: 0 is the
        // message class, 1 the type, 2 the number, and argument i goes to column 3+i. The layout
        // of the table passed in must match this order.
        messages.appendRow();
        messages.setValue(0, msgId);
        messages.setValue(1, msgType);
        messages.setValue(2, msgNo);
        if (args != null)
            for (int i=0, j=3; i<args.length; ++i, ++j) {
                messages.setValue(j, args[i]);
            }
        return messages;
    }
    
    /**
     * For creating an error message and propagating an exception.
     * @param messages the <tt>JCoTable</tt> of BAPIRET2 to extend
     * @param msgNo the message number (from ABAP message class)
     * @param clearMessage describing message
     * @param args message arguments
     * @param cause Throwable
     * @return the passed message table
     */
    JCoTable logThrowable(JCoTable messages, int msgNo,
            String clearMessage, String[] args, Throwable cause)
    {
        // Uses the message class bound to this manager in the constructor.
        return logThrowable(messages, MSG_CLASS, msgNo, clearMessage, args, cause);
    }
    
    /**
     * For creating an error message and propagating an exception.
     * @param messages the <tt>JCoTable</tt> of BAPIRET2 to extend
     * @param msgId message class being used
     * @param msgNo the message number (from ABAP message class or pseudo message class)
     * @param clearMessage describing message
     * @param args message arguments
     * @param cause Throwable
     * @return the passed message table
     */
    JCoTable logThrowable(JCoTable messages, String msgId, int msgNo,
            String clearMessage, String[] args, Throwable cause) {
        // Writes the log entry at severity 500 with the given message class, even when there is no
        // table to append to.
        getCategory().logThrowable(500, getLocation(), msgId, msgNo, clearMessage, args, cause);
        if (messages != null) {
            // The appended row uses the passed message class msgId and type "E".
            return appendMessage(messages, msgId, MSG_TYPE_ERROR, msgNo, args);
        }
        // With no table, the event is still logged, and the caller gets null instead of a table.
        return null;
    }
    
    /**
     * Logs a message to the default category and appends it to the message table.
     * @param messages the <tt>JCoTable</tt> of BAPIRET2 message to extend
     * @param severity Severity for logging
     * @param msgType message type, use of constants recommended (MSG_TYPE_INFO, MSG_TYPE_WARNING, MSG_TYPE_ERROR, MSG_TYPE_ABEND)
     * @param msgNo message number
     * @param clearMessage a default english message
     * @param args argument for the named message
     * @return the passed message table
     */
    JCoTable log(JCoTable messages, int severity, String msgType, int msgNo, String clearMessage, String[] args) {
        // This always logs to the base category and location with this manager's message class.
        // The severity passed in is used only for the log, and msgType only for the table row.
        getCategory().log(severity, getLocation(), MSG_CLASS, msgNo, clearMessage, args);
        if (messages != null) {
            return appendMessage(messages, msgType, msgNo, args);
        }
        return null;
    }
}
