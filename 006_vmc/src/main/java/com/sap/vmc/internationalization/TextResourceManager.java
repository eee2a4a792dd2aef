package com.sap.vmc.internationalization;

/**
 * Hands out the texts of one document class.
 */
public interface TextResourceManager {

    /** @return the texts in the default language */
    public TextResource getTextResource() throws ResourceException;
}
