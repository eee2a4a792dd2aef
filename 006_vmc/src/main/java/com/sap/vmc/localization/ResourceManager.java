package com.sap.vmc.localization;

import java.util.Locale;

/**
 * Hands out the messages of one resource bundle.
 */
public interface ResourceManager {

    /** @return the messages in the given language */
    public MessageResource getMessageResource(Locale locale) throws ResourceException;

    /**
     * @param returnNull whether a missing message gives <code>null</code> rather than its key
     * @return the messages in the given language
     */
    public MessageResource getMessageResource(Locale locale, boolean returnNull) throws ResourceException;
}
