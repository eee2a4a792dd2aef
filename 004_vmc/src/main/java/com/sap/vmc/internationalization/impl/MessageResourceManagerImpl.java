package com.sap.vmc.internationalization.impl;

import com.sap.vmc.internationalization.AbortMessage;
import com.sap.vmc.internationalization.ErrorMessage;
import com.sap.vmc.internationalization.ExceptionMessage;
import com.sap.vmc.internationalization.InfoMessage;
import com.sap.vmc.internationalization.Message;
import com.sap.vmc.internationalization.MessageResource;
import com.sap.vmc.internationalization.MessageResourceManager;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.SuccessMessage;
import com.sap.vmc.internationalization.WarningMessage;
import com.sap.vmc.internationalization.download.impl.LocalMessageResource;
import com.sap.vmc.logging.Location;

import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This is an implementation for {@link MessageResourceManager}.
 *
 */
public class MessageResourceManagerImpl implements MessageResourceManager {
	
	/** Message class */
	private final String messageClass;
	/** this is parameter that passed to the LocalMessageResource class */
	private final boolean useContextClassLoader;
	
	/**
	 * Shared by all instances and set once when the class is loaded.
	 */
	private static Location loc;
	
	static {
		loc = Location.getLocation(MessageResourceManagerImpl.class);
	}

	/**
	 * This constructor is designed for usage inside this package only.
	 * 
	 * @param 	messageClass				String that denotes the required message class.
	 * @param	useContextClassLoader		Determines whether the context class loader should be
	 * 										used, otherwise the ClassLoader loaded this class is
	 * 										used.
	 * @throws	NullPointerException		If MessageClass parameter is null.
	 */
	MessageResourceManagerImpl(String messageClass, boolean useContextClassLoader) {
		// The null check must come before toUpperCase, which would otherwise throw a
		// NullPointerException with no parameter name in its text.
		if (messageClass == null) {
			throw new NullPointerException("The parameter \"messageClass\" is null.");
		}
		// The message class is stored upper-cased, so "abc" and "ABC" give the same class and
		// every message, resource and getMessageClass result sees the upper-case form. An empty
		// string passes through and stays empty.
		this.messageClass = messageClass.toUpperCase();
		this.useContextClassLoader = useContextClassLoader;
	}

	/*
	 * see {@link MessageResourceManager#getMessageResource()}.
	 */
	public MessageResource getMessageResource() throws ResourceException {
		// Delegates with returnNull set to true, so the no-argument form always asks for null
		// instead of a failure where the resource supports that choice.
		return getMessageResource(true);
	}

	/*
	 * see {@link MessageResourceManager#getMessageResource(boolean)}.
	 */
	public MessageResource getMessageResource(boolean returnNull) throws ResourceException {
		// Every call opens a fresh AbapConnector lookup, so the choice between remote and local
		// resources is made per call and is never cached on this manager. A non-null connector
		// always wins; the local files are only a fallback.
		AbapConnector connector = AbapConnector.connect();
		if (connector != null) {
			// The path trace is guarded by bePath() so the message string with the class name is
			// only concatenated when path tracing is on.
			if (loc.bePath()) {
				loc.pathT("The database of ABAP system is used for localization of messages in '" + messageClass + "' message class.");
			}
			// The remote resource receives the connector obtained just above, so the resource and
			// this decision always refer to the same connection.
			return new RemoteMessageResource(connector, returnNull, messageClass);
		} else {
			// The fallback trace is written without a bePath() guard, so the string is built on
			// every call that finds no connection.
			loc.pathT("There is no connection to the ABAP system, all necessary resources used " +
					"by JTS Internationalization will be loaded from resource files on the local machine.");
			// The local resource gets the class loader flag fixed at construction; the remote
			// resource never sees it.
			return new LocalMessageResource(returnNull, messageClass, this.useContextClassLoader);
		}
	}

	/*
	 * see {@link MessageResourceManager#getMessageResource(Locale)}.
	 */
	public MessageResource getMessageResource(Locale locale) throws ResourceException {
		// Same default as the no-locale form: returnNull is true.
		return getMessageResource(locale, true);
	}

	/*
	 * see {@link MessageResourceManager#getMessageResource(Locale,
	 * boolean)}.
	 */
	public MessageResource getMessageResource(Locale locale, boolean returnNull) throws ResourceException {
		// Same selection as the locale-free method, repeated here so the locale reaches whichever
		// resource is built. Changes to the connection rule must be made in both methods.
		AbapConnector connector = AbapConnector.connect();
		if (connector != null) {
			if (loc.bePath()) {
				loc.pathT("The database of ABAP system is used for localization of messages in '" + messageClass + "' message class.");
			}
			return new RemoteMessageResource(connector, returnNull, messageClass, locale);
		} else {
			loc.pathT("There is no connection to the ABAP system, all necessary resources used " +
					"by JTS Internationalization will be loaded from resource files on the local machine.");
			// The locale is passed through unchanged, including a null locale; the constructor
			// decides what that means.
			return new LocalMessageResource(returnNull, messageClass, locale, this.useContextClassLoader);
		}
	}

	/*
	 * see {@link MessageResourceManager#getMessageResourceAsBundle()}.
	 */
	public ResourceBundle getMessageResourceAsBundle() throws ResourceException {
		// Bundle views always use the returnNull-true path, so lookups through the wrapper follow
		// that default.
		MessageResource resource = getMessageResource();
		return new MessageBundleWrapper(resource);
	}

	/*
	 * see {@link MessageResourceManager#getMessageResourceAsBundle(Map)}.
	 */
	public ResourceBundle getMessageResourceAsBundle(Map global_args) throws ResourceException {
		MessageResource resource = getMessageResource();
		// global_args is handed to the wrapper as is; no copy is made here.
		return new MessageBundleWrapper(resource, global_args);
	}

	/*
	 * see {@link MessageResourceManager#getMessageResourceAsBundle(Locale)}.
	 */
	public ResourceBundle getMessageResourceAsBundle(Locale locale) throws ResourceException {
		// Uses the locale form with returnNull true, matching the no-locale bundle method.
		MessageResource resource = getMessageResource(locale);
		return new MessageBundleWrapper(resource);
	}

	/*
	 * see {@link MessageResourceManager#getMessageResourceAsBundle(Locale,
	 * Map)}.
	 */
	public ResourceBundle getMessageResourceAsBundle(Locale locale, Map global_args) throws ResourceException {
		MessageResource resource = getMessageResource(locale);
		return new MessageBundleWrapper(resource, global_args);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int)}.
	 */
	public Message getMessage(int msg_no) {
		// Every message factory below passes the stored upper-cased class, so callers only supply
		// the number and arguments.
		return new Message(messageClass, msg_no);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Object[])}.
	 */
	public Message getMessage(int msg_no, Object[] api_args) {
		// The caller's array is passed on directly, so later changes to it by the caller may show
		// in the message.
		return new Message(messageClass, msg_no, api_args);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Object)}.
	 */
	public Message getMessage(int msg_no, Object val_0) {
		// Single values are wrapped into a new one-element array; a null val_0 becomes a null
		// element, not a null array.
		return new Message(messageClass, msg_no, new Object[]{ val_0 });
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, int)}.
	 */
	public Message getMessage(int msg_no, int val_0) {
		// Int arguments are boxed so they travel in the same Object[] as the object overloads. For
		// example, val_0 = 7 becomes { Integer 7 }.
		return new Message(messageClass, msg_no, new Object[]{ new Integer(val_0) });
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, int, int)}.
	 */
	public Message getMessage(int msg_no, int val_0, int val_1) {
		// Argument order is kept: val_0 is index 0 and val_1 index 1, which decides which
		// placeholder each fills.
		return new Message(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) });
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, int, int, int)}.
	 */
	public Message getMessage(int msg_no, int val_0, int val_1, int val_2) {
		return new Message(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) });
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, int, int, int, int)}.
	 */
	public Message getMessage(int msg_no, int val_0, int val_1, int val_2, int val_3) {
		return new Message(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) });
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Object, Object)}.
	 */
	public Message getMessage(int msg_no, Object val_0, Object val_1) {
		return new Message(messageClass, msg_no, new Object[]{ val_0, val_1 });
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Object, Object, Object)}.
	 */
	public Message getMessage(int msg_no, Object val_0, Object val_1, Object val_2) {
		return new Message(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 });
	}

	/*
	 * See
	 * {@link MessageResourceManager#getMessage(int, Object, Object, Object, Object)}
	 * .
	 */
	public Message getMessage(int msg_no, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new Message(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 });
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Map)}.
	 */
	public Message getMessage(int msg_no, Map string_args) {
		// Only named string arguments are set here; no positional array is passed.
		return new Message(messageClass, msg_no, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Map, Object[])}.
	 */
	public Message getMessage(int msg_no, Map string_args, Object[] api_args) {
		// The Message constructor takes the array before the map, the reverse of this method's
		// parameters. Keep that swap when adding overloads.
		return new Message(messageClass, msg_no, api_args, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Map, Object)}.
	 */
	public Message getMessage(int msg_no, Map string_args, Object val_0) {
		// Same order swap as above: the positional array goes first, string_args last.
		return new Message(messageClass, msg_no, new Object[]{ val_0 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Map, int)}.
	 */
	public Message getMessage(int msg_no, Map string_args, int val_0) {
		// The boxed value and the map are both passed, again with the array before the map.
		return new Message(messageClass, msg_no, new Object[]{ new Integer(val_0) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Map, int, int)}.
	 */
	public Message getMessage(int msg_no, Map string_args, int val_0, int val_1) {
		return new Message(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Map, int, int, int)}.
	 */
	public Message getMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2) {
		return new Message(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Map, int, int, int, int)}.
	 */
	public Message getMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2, int val_3) {
		return new Message(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getMessage(int, Map, Object, Object)}.
	 */
	public Message getMessage(int msg_no, Map string_args, Object val_0, Object val_1) {
		return new Message(messageClass, msg_no, new Object[]{ val_0, val_1 }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getMessage(int, Map, Object, Object, Object)}.
	 */
	public Message getMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2) {
		return new Message(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getMessage(int, Map, Object, Object, Object, Object)}.
	 */
	public Message getMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new Message(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int)}.
	 */
	public AbortMessage getAbortMessage(int msg_no) {
		// The typed factories below repeat the Message pattern exactly; only the constructed
		// subclass differs.
		return new AbortMessage(messageClass, msg_no);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Object[])}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Object[] api_args) {
		return new AbortMessage(messageClass, msg_no, api_args);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Object)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Object val_0) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ val_0 });
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, int)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, int val_0) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) });
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, int, int)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, int val_0, int val_1) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) });
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, int, int, int)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, int val_0, int val_1, int val_2) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) });
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, int, int, int, int)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, int val_0, int val_1, int val_2, int val_3) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) });
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Object, Object)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Object val_0, Object val_1) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ val_0, val_1 });
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Object, Object, Object)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Object val_0, Object val_1, Object val_2) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 });
	}

	/*
	 * See
	 * {@link MessageResourceManager#getAbortMessage(int, Object, Object, Object, Object)}
	 * .
	 */
	public AbortMessage getAbortMessage(int msg_no, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 });
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Map)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args) {
		return new AbortMessage(messageClass, msg_no, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Map, Object[])}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args, Object[] api_args) {
		// The array comes before the map in the constructor, as in the Message overloads.
		return new AbortMessage(messageClass, msg_no, api_args, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Map, Object)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args, Object val_0) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ val_0 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Map, int)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args, int val_0) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Map, int, int)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args, int val_0, int val_1) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Map, int, int, int)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Map, int, int, int, int)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2, int val_3) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getAbortMessage(int, Map, Object, Object)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args, Object val_0, Object val_1) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ val_0, val_1 }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getAbortMessage(int, Map, Object, Object, Object)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getAbortMessage(int, Map, Object, Object, Object, Object)}.
	 */
	public AbortMessage getAbortMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new AbortMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int)}.
	 */
	public WarningMessage getWarningMessage(int msg_no) {
		return new WarningMessage(messageClass, msg_no);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Object[])}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Object[] api_args) {
		return new WarningMessage(messageClass, msg_no, api_args);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Object)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Object val_0) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ val_0 });
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, int)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, int val_0) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) });
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, int, int)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, int val_0, int val_1) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) });
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, int, int, int)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, int val_0, int val_1, int val_2) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) });
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, int, int, int, int)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, int val_0, int val_1, int val_2, int val_3) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) });
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Object, Object)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Object val_0, Object val_1) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ val_0, val_1 });
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Object, Object, Object)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Object val_0, Object val_1, Object val_2) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 });
	}

	/*
	 * See
	 * {@link MessageResourceManager#getWarningMessage(int, Object, Object, Object, Object)}
	 * .
	 */
	public WarningMessage getWarningMessage(int msg_no, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 });
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Map)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args) {
		return new WarningMessage(messageClass, msg_no, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Map, Object[])}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args, Object[] api_args) {
		// Same order swap: api_args before string_args.
		return new WarningMessage(messageClass, msg_no, api_args, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Map, Object)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args, Object val_0) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ val_0 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Map, int)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args, int val_0) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Map, int, int)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args, int val_0, int val_1) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Map, int, int, int)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Map, int, int, int, int)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2, int val_3) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getWarningMessage(int, Map, Object, Object)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args, Object val_0, Object val_1) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ val_0, val_1 }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getWarningMessage(int, Map, Object, Object, Object)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getWarningMessage(int, Map, Object, Object, Object, Object)}.
	 */
	public WarningMessage getWarningMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new WarningMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no) {
		return new SuccessMessage(messageClass, msg_no);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Object[])}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Object[] api_args) {
		return new SuccessMessage(messageClass, msg_no, api_args);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Object)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Object val_0) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ val_0 });
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, int)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, int val_0) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) });
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, int, int)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, int val_0, int val_1) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) });
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, int, int, int)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, int val_0, int val_1, int val_2) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) });
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, int, int, int, int)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, int val_0, int val_1, int val_2, int val_3) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) });
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Object, Object)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Object val_0, Object val_1) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ val_0, val_1 });
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Object, Object, Object)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Object val_0, Object val_1, Object val_2) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 });
	}

	/*
	 * See
	 * {@link MessageResourceManager#getSuccessMessage(int, Object, Object, Object, Object)}
	 * .
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 });
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Map)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args) {
		return new SuccessMessage(messageClass, msg_no, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Map, Object[])}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args, Object[] api_args) {
		// Same order swap: api_args before string_args.
		return new SuccessMessage(messageClass, msg_no, api_args, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Map, Object)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args, Object val_0) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ val_0 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Map, int)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args, int val_0) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Map, int, int)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args, int val_0, int val_1) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Map, int, int, int)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Map, int, int, int, int)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2, int val_3) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getSuccessMessage(int, Map, Object, Object)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args, Object val_0, Object val_1) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ val_0, val_1 }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getSuccessMessage(int, Map, Object, Object, Object)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getSuccessMessage(int, Map, Object, Object, Object, Object)}.
	 */
	public SuccessMessage getSuccessMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new SuccessMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int)}.
	 */
	public InfoMessage getInfoMessage(int msg_no) {
		return new InfoMessage(messageClass, msg_no);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Object[])}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Object[] api_args) {
		return new InfoMessage(messageClass, msg_no, api_args);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Object)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Object val_0) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ val_0 });
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, int)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, int val_0) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) });
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, int, int)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, int val_0, int val_1) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) });
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, int, int, int)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, int val_0, int val_1, int val_2) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) });
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, int, int, int, int)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, int val_0, int val_1, int val_2, int val_3) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) });
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Object, Object)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Object val_0, Object val_1) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ val_0, val_1 });
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Object, Object, Object)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Object val_0, Object val_1, Object val_2) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 });
	}

	/*
	 * See
	 * {@link MessageResourceManager#getInfoMessage(int, Object, Object, Object, Object)}
	 * .
	 */
	public InfoMessage getInfoMessage(int msg_no, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 });
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Map)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args) {
		return new InfoMessage(messageClass, msg_no, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Map, Object[])}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args, Object[] api_args) {
		// Same order swap: api_args before string_args.
		return new InfoMessage(messageClass, msg_no, api_args, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Map, Object)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args, Object val_0) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ val_0 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Map, int)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args, int val_0) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Map, int, int)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args, int val_0, int val_1) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Map, int, int, int)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Map, int, int, int, int)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2, int val_3) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getInfoMessage(int, Map, Object, Object)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args, Object val_0, Object val_1) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ val_0, val_1 }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getInfoMessage(int, Map, Object, Object, Object)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getInfoMessage(int, Map, Object, Object, Object, Object)}.
	 */
	public InfoMessage getInfoMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new InfoMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no) {
		return new ExceptionMessage(messageClass, msg_no);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Object[])}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Object[] api_args) {
		return new ExceptionMessage(messageClass, msg_no, api_args);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Object)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Object val_0) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ val_0 });
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, int)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, int val_0) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) });
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, int, int)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, int val_0, int val_1) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) });
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, int, int, int)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, int val_0, int val_1, int val_2) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) });
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, int, int, int, int)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, int val_0, int val_1, int val_2, int val_3) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) });
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Object, Object)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Object val_0, Object val_1) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ val_0, val_1 });
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Object, Object, Object)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Object val_0, Object val_1, Object val_2) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 });
	}
	
	/*
	 * See
	 * {@link MessageResourceManager#getExceptionMessage(int, Object, Object, Object, Object)}
	 * .
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 });
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Map)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args) {
		return new ExceptionMessage(messageClass, msg_no, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Map, Object[])}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args, Object[] api_args) {
		// Same order swap: api_args before string_args.
		return new ExceptionMessage(messageClass, msg_no, api_args, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Map, Object)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args, Object val_0) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ val_0 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Map, int)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args, int val_0) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Map, int, int)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args, int val_0, int val_1) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Map, int, int, int)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Map, int, int, int, int)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2, int val_3) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getExceptionMessage(int, Map, Object, Object)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args, Object val_0, Object val_1) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ val_0, val_1 }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getExceptionMessage(int, Map, Object, Object, Object)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getExceptionMessage(int, Map, Object, Object, Object, Object)}.
	 */
	public ExceptionMessage getExceptionMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new ExceptionMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no) {
		return new ErrorMessage(messageClass, msg_no);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Object[])}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Object[] api_args) {
		return new ErrorMessage(messageClass, msg_no, api_args);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Object)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Object val_0) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ val_0 });
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, int)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, int val_0) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) });
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, int, int)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, int val_0, int val_1) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) });
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, int, int, int)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, int val_0, int val_1, int val_2) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) });
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, int, int, int, int)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, int val_0, int val_1, int val_2, int val_3) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) });
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Object, Object)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Object val_0, Object val_1) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ val_0, val_1 });
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Object, Object, Object)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Object val_0, Object val_1, Object val_2) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 });
	}

	/*
	 * See
	 * {@link MessageResourceManager#getErrorMessage(int, Object, Object, Object, Object)}
	 * .
	 */
	public ErrorMessage getErrorMessage(int msg_no, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 });
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Map)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args) {
		return new ErrorMessage(messageClass, msg_no, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Map, Object[])}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args, Object[] api_args) {
		// Same order swap: api_args before string_args.
		return new ErrorMessage(messageClass, msg_no, api_args, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Map, Object)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args, Object val_0) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ val_0 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Map, int)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args, int val_0) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ new Integer(val_0) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Map, int, int)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args, int val_0, int val_1) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Map, int, int, int)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2) }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Map, int, int, int, int)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args, int val_0, int val_1, int val_2, int val_3) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ new Integer(val_0), new Integer(val_1), new Integer(val_2), new Integer(val_3) }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getErrorMessage(int, Map, Object, Object)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args, Object val_0, Object val_1) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ val_0, val_1 }, string_args);
	}

	/*
	 * See { @link MessageResourceManager#getErrorMessage(int, Map, Object, Object, Object)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2 }, string_args);
	}

	/*
	 * See {@link MessageResourceManager#getErrorMessage(int, Map, Object, Object, Object, Object)}.
	 */
	public ErrorMessage getErrorMessage(int msg_no, Map string_args, Object val_0, Object val_1, Object val_2, Object val_3) {
		return new ErrorMessage(messageClass, msg_no, new Object[]{ val_0, val_1, val_2, val_3 }, string_args);
	}

	/*
	 * @see com.sap.vmc.internationalization.MessageResourceManager#getMessageClass()
	 */
	public String getMessageClass() {
		// Returns the upper-cased form stored by the constructor, not the string the caller passed
		// in.
		return messageClass;
	}
}
