package com.sap.vmc.internationalization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The texts of a text source in one language, addressed by key. Arguments fill the place holders
 * of a text: numbered ones from an array, named ones from a map.
 */
public abstract class TextResource {

    public abstract String getText(String key);

    /**
     * @param key the text key
     * @param stringArgs the values of the named place holders
     * @param args the values of the numbered place holders
     */
    public abstract String getText(String key, Map stringArgs, Object[] args);

    /**
     * Named place holders get a fresh empty map, so implementations never see a null map from this
     * overload.
     */
    public String getText(String key, Object[] args) {
        return getText(key, new HashMap(), args);
    }

    /**
     * Numbered place holders get an empty array, so a text with {0} gets no value for it.
     */
    public String getText(String key, Map stringArgs) {
        return getText(key, stringArgs, new Object[0]);
    }

    public abstract Locale getLocale();

    public abstract String getLanguage();

    public abstract String getCountry();

    /**
     * @return whether a missing text gives <code>null</code> rather than a substitute text
     */
    public abstract boolean getReturnNull();
}
