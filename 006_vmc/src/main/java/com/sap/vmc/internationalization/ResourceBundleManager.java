package com.sap.vmc.internationalization;

import java.util.Locale;

/**
 * Hands out the texts of one resource bundle.
 */
public interface ResourceBundleManager {

    /** @return the texts in the given language */
    public TextResource getTextResource(Locale locale) throws ResourceException;
}
