package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.TextResource;

import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Text resource based on ResourceBundle instance. 
 */
public class TextBundleResourceImpl extends TextResource
{
    // true, if null should be returned if text is not
    // found in the bundle else default value "???key???"
    private boolean returnNull = false;
    
    // represents the locale of the resource
    private Locale locale;

    // represents ResourceBundle, which contains text resources
    private ResourceBundle bundle;

    /**
     * Constructor.<br>
     * A resource instance is constructed based on a specified resource bundle. 
     *
     * @param bundle - the instance of ResourceBundle from which text should be loaded (if necessary)
     * @param returnNull - defines behavior when resource with specified key is not found:<br>
     *                     <code>true</code> - null value is returned<br>
     *                     <code>false</code> - default value in the format "???key???" is returned
     * @param locale - the locale of returned text resources
     */
    TextBundleResourceImpl(ResourceBundle  bundle,
                  boolean returnNull,
                  Locale locale)
    {
        // Both checks run before any field is set, so a constructed instance always has a usable
        // bundle and locale.
        if (bundle == null)
            throw new NullPointerException("bundle==null");
        if (locale == null)
            throw new NullPointerException("locale==null");
        this.bundle     = bundle;
        this.returnNull = returnNull;
        this.locale     = locale;
    }

    /**
     * Returns the text for a specified locale and a text key.
     *
     * @param key the text resource key
     * @return a text for this resource according to locale, method return null, if a resource of the
     *         specified string key does not exist
     */        
    public String getText(String key)
    {
        if (key == null)
            throw new NullPointerException("key==null");
        // A missing key throws MissingResourceException; it is swallowed so that text stays null
        // and the returnNull rule below decides the result.
        String text = null;
        try
        {
            text = bundle.getString(key);
        }
        catch (MissingResourceException ex)
        {
        }
        // Resource not exists
        if (text == null)
        {
            // With returnNull false, a missing key "title" yields "???title???", which makes
            // missing entries visible in the UI.
            if (returnNull)
            {
                // Return null. Text not exists
                return null;
            }
            else
            {
                // Return default value
                return "???" + key + "???";
            }
        }
        else
        {
            return text;
        }
    }

    /**
     * Returns substituted text for a specified locale, a text key, parameter values and string parameters
     *
     * @param key    the text resource key
     * @param string_args the string parameters for substitution
     * @param args the document parameters to be inserted
     * @return a text for this resource according to locale, method return null, if a resource of the
     *         specified string key does not exist
     */        
    public String getText(String key, Map string_args, Object[] args)
    {
        if (key == null)
            throw new NullPointerException("key==null");
        // All three inputs are checked before the lookup, so null arguments fail even when the key
        // itself is missing.
        if (args == null)
            throw new NullPointerException("args==null");
        if (string_args == null)
            throw new NullPointerException("string_args==null");

        String pattern = null;
        try
        {
            pattern = bundle.getString(key);
        }
        catch (MissingResourceException ex)
        {
        }

        // The missing-key rule is the same as in the single-argument getText.
        if (pattern == null)
        {
            // Resource not exists
            if (returnNull)
            {
                // Return null. Text not exists
                return null;
            }
            else
            {
                // Return default value
                return "???" + key + "???";
            }
        }
        
        // Substitution uses this resource's own locale, not the JVM default.
        return TextParser.parseBundleTextAndReplaceParameters(pattern, args, string_args, getLocale());
    }

    /**
     * Returns the locale of the resource.
     *
     * @return the locale of the resource
     */        
    public Locale getLocale()
    {
        return locale;
    }

    /**
     * Returns the language of the resource.
     *
     * @return the language of the resource.
     */        
    public String getLanguage()
    {
        return locale.getLanguage();
    }

    /**
     * Returns the country of the resource.
     *
     * @return the country of the resource.
     */        
    public String getCountry()
    {
        return locale.getCountry();
    }

    /**
     * Returns the flag <code>returnNull</code>.<br>
     * The value of this flag is initialized in the constructor and not altered later.
     *
     * @return true, if the flag <code>returnNull</code> is set,
     *         otherwise false
     */        
    public boolean getReturnNull()
    {
        return returnNull;
    }
}
