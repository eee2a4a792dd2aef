package com.sap.vmc.internationalization;

import java.util.Locale;
import java.util.Map;

/**
 * Hands out the messages of one message class.
 */
public interface MessageResourceManager {

    /** @return the name of the message class */
    public String getMessageClass();

    /** @return the messages in the default language */
    public MessageResource getMessageResource() throws ResourceException;

    /** @return the messages in the given language */
    public MessageResource getMessageResource(Locale locale) throws ResourceException;

    /**
     * @param returnNull whether a missing message gives <code>null</code> rather than a substitute
     * @return the messages in the given language
     */
    public MessageResource getMessageResource(Locale locale, boolean returnNull) throws ResourceException;

    /** @return a message of the class with its arguments, to be localized later */
    public ExceptionMessage getExceptionMessage(int number, Map stringArgs, Object[] args);
}
