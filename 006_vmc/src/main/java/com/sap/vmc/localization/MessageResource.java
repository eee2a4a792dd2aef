package com.sap.vmc.localization;

/**
 * The messages of a resource bundle in one language, addressed by key.
 */
public interface MessageResource {

    /**
     * Gives the text with its place holders left unfilled.
     */
    public String getMessage(String key);

    /**
     * @param args the values of the place holders {0}, {1}, ...
     */
    public String getMessage(String key, Object[] args);
}
