package com.sap.vmc.localization.impl;

import com.sap.vmc.localization.MessageResource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class MessageResourceImpl implements <code>MessageResource</code> and 
 * is a wrapper for <code>ResourceBundle</code> instances. 
 */
public class MessageResourceImpl implements MessageResource {
	// Cache for the formats
	private static Map cachedFormats = new HashMap();

	// true, if null should be returned if text is not
	// found in the bundle else default text "???<key>???" should be returned
	private boolean returnNull = false;

	// represents the locale of the resource
	private Locale locale;

	// represents ResourceBundle, which contains messages
	private ResourceBundle bundle;

	/**
	 * Constructor.
	 * <p>
	 * 
	 * @param bundle
	 *            the instance of ResourceBundle from which texts should be
	 *            loaded (if necessary)
	 * @param returnNull
	 *            defines the behavior when a resource with specified key is not
	 *            found:<br>
	 *            <code>true</code> - null value is returned<br>
	 *            <code>false</code> - default value in the format <id>
	 *            "???key???" is returned
	 *            @param locale 
	 *            		the locale of the message resource
	 */
	public MessageResourceImpl(ResourceBundle bundle, boolean returnNull,
			Locale locale) {
		// Both checks run before any field is set, so a constructed instance always holds a bundle
		// and a locale.
		if (bundle == null)
			throw new NullPointerException("bundle==null");
		if (locale == null)
			throw new NullPointerException("locale==null");
		this.bundle = bundle;
		this.returnNull = returnNull;
		this.locale = locale;
	}

	/**
	 * Returns the message for the specified key.
	 * 
	 * @param key
	 *            the message resource key
	 * @return a message for this resource according to locale, method return
	 *         null, if a resource of the specified string key does not exist
	 */
	public String getMessage(String key) {
		if (key == null)
			throw new NullPointerException("key==null");
		String text = null;
		try {
			// A missing key throws MissingResourceException; it is swallowed and handled by the
			// returnNull rule below.
			text = this.bundle.getString(key);
		} catch (MissingResourceException ex) {
		}
		// Resource not exists
		if (text == null) {
			// With returnNull false, a missing key "err.io" returns "???err.io???".
			if (this.returnNull) // Return null. Message not exists
				return null;
			else
			// Return default key
				return "???" + key + "???";
		} else
			return text;
	}

	/**
	 * Returns substituted message for a specified locale, message key and
	 * parameter values
	 * 
	 * @param key
	 *            the message resource key
	 * @param args
	 *            the document parameters to be inserted
	 * @return a message for this resource according to locale, method returns
	 *         null, if a resource of the specified string key does not exist
	 */
	public String getMessage(String key, Object[] args) {
		if (key == null)
			throw new NullPointerException("key==null");
		// A null args array is rejected even though the key might not exist.
		if (args == null)
			throw new NullPointerException("args==null");

		String pattern = null;
		try {
			pattern = this.bundle.getString(key);
		} catch (MissingResourceException ex) {
		}

		// Resource not exists
		if (pattern == null) {
			if (this.returnNull) // Return null. Message not exists
				return null;
			else
			// Return default key
				return "???" + key + "???";
		}

		// Formats through the shared per-locale cache, using this resource's locale.
		return format(pattern, args, getLocale());
	}

	/**
	 * Returns the message for a specified locale, a message key with an object
	 * parameter.
	 * 
	 * @param key
	 *            the message resource key
	 * @param arg0
	 *            argument 0
	 * @return the message for the given key
	 */
	public String getMessage(String key, Object arg0) {
		// Wraps a single object into a one-element array for {0}; a null arg0 becomes an array
		// holding null, not a null array.
		return getMessage(key, new Object[] { arg0 });
	}

	/**
	 * Returns the message for a specified locale, a message key with an int
	 * parameter.
	 * 
	 * @param key
	 *            the message resource key
	 * @param arg0
	 *            argument 0
	 * @return the message for the given key
	 */
	public String getMessage(String key, int arg0) {
		// Boxes ints so MessageFormat can apply locale number formatting, e.g. 1234 may show as
		// "1,234".
		return getMessage(key, new Object[] { new Integer(arg0) });
	}

	/**
	 * Returns the message for a specified locale, a message key with two int
	 * parameters.
	 * 
	 * @param key
	 *            the message resource key
	 * @param arg0
	 *            argument 0
	 * @param arg1
	 *            argument 1
	 * @return the message for the given key
	 */
	public String getMessage(String key, int arg0, int arg1) {
		return getMessage(key, new Object[] { new Integer(arg0),
				new Integer(arg1) });
	}

	/**
	 * Returns the message for a specified locale, a message key with three
	 * int parameters.
	 * 
	 * @param key
	 *            the message resource key
	 * @param arg0
	 *            argument 0
	 * @param arg1
	 *            argument 1
	 * @param arg2
	 *            argument 2
	 * @return the message for the given key
	 */
	public String getMessage(String key, int arg0, int arg1, int arg2) {
		return getMessage(key, new Object[] { new Integer(arg0),
				new Integer(arg1), new Integer(arg2) });
	}

	/**
	 * Returns the message for a specified locale, a message key with four int
	 * parameters.
	 * 
	 * @param key
	 *            the message resource key
	 * @param arg0
	 *            argument 0
	 * @param arg1
	 *            argument 1
	 * @param arg2
	 *            argument 2
	 * @param arg3
	 *            argument 3
	 * @return the message for the given key
	 */
	public String getMessage(String key, int arg0, int arg1, int arg2, int arg3) {
		return getMessage(key, new Object[] { new Integer(arg0),
				new Integer(arg1), new Integer(arg2), new Integer(arg3) });
	}

	/**
	 * Returns the message for a specified locale, a message key with two object
	 * parameters.
	 * 
	 * @param key
	 *            the message resource key
	 * @param arg0
	 *            argument 0
	 * @param arg1
	 *            argument 1
	 * @return the message for the given key
	 */
	public String getMessage(String key, Object arg0, Object arg1) {
		return getMessage(key, new Object[] { arg0, arg1 });
	}

	/**
	 * Returns the message for a specified locale, a message key with three
	 * object parameters.
	 * 
	 * @param key
	 *            the message resource key
	 * @param arg0
	 *            argument 0
	 * @param arg1
	 *            argument 1
	 * @param arg2
	 *            argument 2
	 * @return the message for the given key
	 */
	public String getMessage(String key, Object arg0, Object arg1, Object arg2) {
		return getMessage(key, new Object[] { arg0, arg1, arg2 });
	}

	/**
	 * Returns the message for a specified locale, a message key with four object
	 * parameters.
	 * 
	 * @param key
	 *            the message resource key
	 * @param arg0
	 *            argument 0
	 * @param arg1
	 *            argument 1
	 * @param arg2
	 *            argument 2
	 * @param arg3
	 *            argument 3
	 * @return the message for the given key
	 */
	public String getMessage(String key, Object arg0, Object arg1, Object arg2,
			Object arg3) {
		return getMessage(key, new Object[] { arg0, arg1, arg2, arg3 });
	}

	/**
	 * Returns the locale of the message resource.
	 * 
	 * @return the locale of the message resource
	 */
	public Locale getLocale() {
		return this.locale;
	}

	/**
	 * Returns the language of the resource.
	 * 
	 * @return the language of the resource.
	 */
	public String getLanguage() {
		return this.locale.getLanguage();
	}

	/**
	 * Returns the country of the resource.
	 * 
	 * @return the country of the resource.
	 */
	public String getCountry() {
		return this.locale.getCountry();
	}

	/**
	 * Returns the flag <code>returnNull</code>.<br>
	 * The value of this flag is initialized in the constructor and not altered
	 * later.
	 * 
	 * @return true, if the flag <code>returnNull</code> is set, otherwise false
	 */
	public boolean getReturnNull() {
		return this.returnNull;
	}

	/*
	 * Formats a pattern with specified arguments and locale
	 */
	protected static String format(String pattern, Object[] args, Locale locale) {
		// cachedFormats maps a locale to a map from pattern to MessageFormat; it only ever grows
		// and is never evicted.
		MessageFormat format;

		// Synchronized access, as a lot of threads may access formats
		synchronized (cachedFormats) {
			// Get locale dependent formats
			Map localeFormats = (Map) cachedFormats.get(locale);
			// Creates the inner map for a locale the first time that locale is seen.
			if (localeFormats == null) {
				localeFormats = new HashMap();
				cachedFormats.put(locale, localeFormats);
			}

			// get format matching pattern
			format = (MessageFormat) localeFormats.get(pattern);
			if (format == null) {
				// Built under the lock, so each locale and pattern pair gets one shared
				// MessageFormat.
				format = new MessageFormat(pattern, locale);
				// Set the locale for the format
				format.setLocale(locale);
				// Set the format in the set of formats
				localeFormats.put(pattern, format);
			}
		}

		// The shared MessageFormat is not thread-safe, so calls with the same pattern and
		// locale are serialized on the instance.
		synchronized (format) {
			return format.format(args);
		}
	}
}
