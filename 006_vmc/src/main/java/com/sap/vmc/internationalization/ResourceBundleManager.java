package com.sap.vmc.internationalization;

import java.util.Locale;

/**
 * Hands out the texts of one resource bundle.
 */
public interface ResourceBundleManager {

    /** @return the texts in the given language */
    public TextResource getTextResource(Locale locale) throws ResourceException;

    /**
     * @param returnNull whether a missing text gives <code>null</code> rather than a substitute
     * @return the texts in the given language
     */
    public TextResource getTextResource(Locale locale, boolean returnNull) throws ResourceException;
}
