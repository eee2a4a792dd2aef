package com.sap.vmc.internationalization;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The messages of a message class in one language, addressed by message number. Arguments fill
 * the place holders of a message: numbered ones from an array, named ones from a map.
 */
public abstract class MessageResource {

    public abstract String getMessage(int number);

    /**
     * @param number the message number
     * @param stringArgs the values of the named place holders
     * @param args the values of the numbered place holders
     */
    public abstract String getMessage(int number, Map stringArgs, Object[] args);

    public String getMessage(int number, Object[] args) {
        // A fresh empty map, so no named place holder is filled and the implementation never gets
        // a null map.
        return getMessage(number, new HashMap(), args);
    }

    public String getMessage(int number, Map stringArgs) {
        // An empty array rather than null, so no numbered place holder is filled and the
        // implementation never gets null.
        return getMessage(number, stringArgs, new Object[0]);
    }

    public abstract String getMessageLongText(int number);

    public abstract String getMessageLongText(int number, Map stringArgs, Object[] args);

    public abstract Locale getLocale();

    public abstract String getLanguage();

    public abstract String getCountry();

    /**
     * @return whether a missing message gives <code>null</code> rather than a substitute text
     */
    public abstract boolean getReturnNull();
}
