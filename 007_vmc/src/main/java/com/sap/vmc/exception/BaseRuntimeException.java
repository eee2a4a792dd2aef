package com.sap.vmc.exception;

import com.sap.vmc.internationalization.ExceptionMessage;
import com.sap.vmc.internationalization.Message;
import com.sap.vmc.internationalization.MessageResourceManager;
import com.sap.vmc.localization.ResourceManager;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

/**
 * Base Runtime exception, which can be used as base class for application-specific runtime exceptions.
 */
@SuppressWarnings("serial")
public abstract class BaseRuntimeException extends RuntimeException implements IBaseException {

	/**
	 * Holds the message, arguments and nested exception for every constructor; getMessage and the
	 * other accessors read it, so it is set in every constructor and never left null.
	 */
	private BaseExceptionInfo info;

	/**
	 * Constructor.
	 */
	public BaseRuntimeException() {
		// The superclass gets no message and no cause; everything lives in info, so Throwable's
		// own message and cause stay unset unless initCause is called later.
		super();
		// Passes this exception before any subclass constructor body has run, so subclass fields
		// are still at their defaults while info is being built.
		this.info = new BaseExceptionInfo(this);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg The message for this exception.
	 */
	public BaseRuntimeException(String msg) {
		// Like every constructor here, calls super() with no arguments and hands the message to
		// info instead.
		super();
		this.info = new BaseExceptionInfo(msg, this);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg The message format {@link java.text.FormatElement}
	 * @param obj
	 */
	public BaseRuntimeException(String msg, Object[] obj) {
		// Passing null for obj alone does not compile, because null also matches the Object, Map
		// and Throwable overloads; callers must cast it.
		super();
		this.info = new BaseExceptionInfo(msg, obj, this);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg The message format {@link java.text.FormatElement}
	 * @param param
	 */
	public BaseRuntimeException(String msg, boolean param) {
		super();
		this.info = new BaseExceptionInfo(msg, param, this);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg The message format {@link java.text.FormatElement}
	 * @param param
	 */
	public BaseRuntimeException(String msg, double param) {
		super();
		this.info = new BaseExceptionInfo(msg, param, this);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg The message format {@link java.text.FormatElement}
	 * @param param
	 */
	public BaseRuntimeException(String msg, Object param) {
		super();
		this.info = new BaseExceptionInfo(msg, param, this);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg The message format {@link java.text.FormatElement}
	 * @param paramA
	 * @param paramB
	 */
	public BaseRuntimeException(String msg, int paramA, int paramB) {
		// A single int after a String does not come here: new X("m", 5) resolves to the (msgClass,
		// msgNr) constructor, so the String is read as a message class and 5 as a message number.
		super();
		this.info = new BaseExceptionInfo(msg, paramA, paramB, this);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg The message format {@link java.text.FormatElement}
	 * @param paramA
	 * @param paramB
	 */
	public BaseRuntimeException(String msg, Object paramA, Object paramB) {
		super();
		this.info = new BaseExceptionInfo(msg, paramA, paramB, this);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg The message format {@link java.text.FormatElement}
	 * @param paramA
	 * @param paramB
	 * @param paramC
	 */
	public BaseRuntimeException(String msg, Object paramA, Object paramB, Object paramC) {
		super();
		this.info = new BaseExceptionInfo(msg, paramA, paramB, paramC, this);
	}

	/**
	 * Constructor.
	 * 
	 * @param msg The message format {@link java.text.FormatElement}
	 * @param paramA
	 * @param paramB
	 * @param paramC
	 * @param paramD
	 */
	public BaseRuntimeException(String msg, Object paramA, Object paramB, Object paramC, Object paramD) {
		super();
		this.info = new BaseExceptionInfo(msg, paramA, paramB, paramC, paramD, this);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(Throwable rootCause) {
		// The wrapped exception goes to info only; it is reached through getNestedException, and
		// getCause falls back to it.
		super();
		this.info = new BaseExceptionInfo(this, rootCause);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param msg       The message format {@link java.text.FormatElement}
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(String msg, Throwable rootCause) {
		// A Throwable argument always selects the wrapping overload, even when the caller meant it
		// as a format argument.
		super();
		this.info = new BaseExceptionInfo(msg, this, rootCause);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param msg       The message format {@link java.text.FormatElement}
	 * @param obj
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(String msg, Object[] obj, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msg, obj, this, rootCause);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param msg       The message format {@link java.text.FormatElement}
	 * @param param
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(String msg, boolean param, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msg, param, this, rootCause);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param msg       The message format {@link java.text.FormatElement}
	 * @param param
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(String msg, double param, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msg, param, this, rootCause);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param msg       The message format {@link java.text.FormatElement}
	 * @param param
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(String msg, Object param, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msg, param, this, rootCause);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param msg       The message format {@link java.text.FormatElement}
	 * @param paramA
	 * @param paramB
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(String msg, int paramA, int paramB, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msg, paramA, paramB, this, rootCause);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param msg       The message format {@link java.text.FormatElement}
	 * @param paramA
	 * @param paramB
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(String msg, Object paramA, Object paramB, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msg, paramA, paramB, this, rootCause);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param msg       The message format {@link java.text.FormatElement}
	 * @param paramA
	 * @param paramB
	 * @param paramC
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(String msg, Object paramA, Object paramB, Object paramC, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msg, paramA, paramB, paramC, this, rootCause);
	}

	/**
	 * Constructor. Wraps an existing exception embedding it in the new one as "nested exception".
	 * 
	 * @param msg       The message format {@link java.text.FormatElement}
	 * @param paramA
	 * @param paramB
	 * @param paramC
	 * @param paramD
	 * @param rootCause The nested exception.
	 */
	public BaseRuntimeException(String msg, Object paramA, Object paramB, Object paramC, Object paramD, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msg, paramA, paramB, paramC, paramD, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file.
	 */
	public BaseRuntimeException(ResourceManager resManager, String key) {
		// Builds the message from the key in the given resource manager rather than from a literal
		// text.
		super();
		this.info = new BaseExceptionInfo(resManager, key, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param obj
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object[] obj) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, obj, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param param
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, int param) {
		// The int overloads exist next to the Object ones so that primitive arguments are not
		// boxed by the caller.
		super();
		this.info = new BaseExceptionInfo(resManager, key, param, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param param
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, boolean param) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, param, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param param
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, double param) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, param, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param param
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object param) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, param, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param paramA
	 * @param paramB
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, int paramA, int paramB) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, paramA, paramB, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param paramA
	 * @param paramB
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object paramA, Object paramB) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, paramA, paramB, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param paramA
	 * @param paramB
	 * @param paramC
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object paramA, Object paramB, Object paramC) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, paramA, paramB, paramC, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param paramA
	 * @param paramB
	 * @param paramC
	 * @param paramD
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object paramA, Object paramB, Object paramC, Object paramD) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, paramA, paramB, paramC, paramD, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param obj
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object[] obj, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, obj, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param param
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, int param, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, param, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param param
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, boolean param, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, param, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param param
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, double param, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, param, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param param
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object param, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, param, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param paramA
	 * @param paramB
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, int paramA, int paramB, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, paramA, paramB, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param paramA
	 * @param paramB
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object paramA, Object paramB, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, paramA, paramB, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 * @param paramA
	 * @param paramB
	 * @param paramC
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object paramA, Object paramB, Object paramC, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, paramA, paramB, paramC, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager ResourceManager instance
	 * @param key        The key in the property file
	 *                   {@link java.text.FormatElement}
	 * @param paramA
	 * @param paramB
	 * @param paramC
	 * @param paramD
	 * @param rootCause
	 */
	public BaseRuntimeException(ResourceManager resManager, String key, Object paramA, Object paramB, Object paramC, Object paramD, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, key, paramA, paramB, paramC, paramD, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr) {
		// Builds the message from a message number in the given message resource manager.
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param args       The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object[] args) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, args, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, boolean arg1) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, double arg1) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, int arg1) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, int arg1, int arg2) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param arg3       The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Object arg3) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, arg3, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Map strArgs) {
		// The Map carries named arguments; the Object and Object[] forms carry numbered ones.
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, boolean arg1, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, double arg1, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, int arg1, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, int arg1, int arg2, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param arg3       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Object arg3, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, arg3, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param args       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object[] args, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, args, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param args       The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object[] args, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, args, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, boolean arg1, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, double arg1, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, int arg1, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, int arg1, int arg2, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param arg3       The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Object arg3, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, arg3, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, boolean arg1, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, double arg1, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, int arg1, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, int arg1, int arg2, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param arg1       The message numbered {@link java.text.FormatElement}
	 * @param arg2       The message numbered {@link java.text.FormatElement}
	 * @param arg3       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object arg1, Object arg2, Object arg3, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, arg1, arg2, arg3, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param resManager A resource manager instance
	 * @param msgNr      The message number
	 * @param args       The message numbered {@link java.text.FormatElement}
	 * @param strArgs    The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(MessageResourceManager resManager, int msgNr, Object[] args, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(resManager, msgNr, args, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 */
	public BaseRuntimeException(String msgClass, int msgNr) {
		// Selected for every String followed by a single int, so a call meant as a text plus one
		// int argument lands here.
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param args     The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object[] args) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, args, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, boolean arg1) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, double arg1) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param arg2     The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, int arg1, int arg2) {
		// With two ints after a String this overload wins over (String, int, int), so the first
		// int is read as a message number.
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param arg2     The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Object arg2) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param arg2     The message numbered {@link java.text.FormatElement}
	 * @param arg3     The message numbered {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Object arg2, Object arg3) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, arg3, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param strArgs  The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param strArgs  The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, boolean arg1, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param strArgs  The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, double arg1, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param strArgs  The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, int arg1, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param arg2     The message numbered {@link java.text.FormatElement}
	 * @param strArgs  The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, int arg1, int arg2, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param strArgs  The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param arg2     The message numbered {@link java.text.FormatElement}
	 * @param strArgs  The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Object arg2, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param arg1     The message numbered {@link java.text.FormatElement}
	 * @param arg2     The message numbered {@link java.text.FormatElement}
	 * @param arg3     The message numbered {@link java.text.FormatElement}
	 * @param strArgs  The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Object arg2, Object arg3, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, arg3, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass Message class identifying the message bundle name
	 * @param msgNr    The message number
	 * @param args     The message numbered {@link java.text.FormatElement}
	 * @param strArgs  The message named {@link java.text.FormatElement}
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object[] args, Map strArgs) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, args, strArgs, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param args      The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object[] args, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, args, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, boolean arg1, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, double arg1, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param arg2      The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, int arg1, int arg2, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param arg2      The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Object arg2, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param arg2      The message numbered {@link java.text.FormatElement}
	 * @param arg3      The message numbered {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Object arg2, Object arg3, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, arg3, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param strArgs   The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param strArgs   The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, boolean arg1, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param strArgs   The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, double arg1, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param strArgs   The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, int arg1, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param arg2      The message numbered {@link java.text.FormatElement}
	 * @param strArgs   The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, int arg1, int arg2, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param strArgs   The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param arg2      The message numbered {@link java.text.FormatElement}
	 * @param strArgs   The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Object arg2, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param arg1      The message numbered {@link java.text.FormatElement}
	 * @param arg2      The message numbered {@link java.text.FormatElement}
	 * @param arg3      The message numbered {@link java.text.FormatElement}
	 * @param strArgs   The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object arg1, Object arg2, Object arg3, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, arg1, arg2, arg3, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgClass  Message class identifying the message bundle name
	 * @param msgNr     The message number
	 * @param args      The message numbered {@link java.text.FormatElement}
	 * @param strArgs   The message named {@link java.text.FormatElement}
	 * @param rootCause
	 */
	public BaseRuntimeException(String msgClass, int msgNr, Object[] args, Map strArgs, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgClass, msgNr, args, strArgs, this, rootCause);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgObj Message instance
	 */
	public BaseRuntimeException(Message msgObj) {
		// Takes a prepared Message instead of a class and number.
		super();
		this.info = new BaseExceptionInfo(msgObj, this);
	}

	/**
	 * A base constructor.
	 * 
	 * @param msgObj    Message instance
	 * @param rootCause
	 */
	public BaseRuntimeException(Message msgObj, Throwable rootCause) {
		super();
		this.info = new BaseExceptionInfo(msgObj, this, rootCause);
	}

	/**
	 * Overrides Throwable so the text comes from info; Throwable's own message field is never set
	 * by these constructors.
	 */
	public String getMessage() {
		return this.info.getMessage();
	}

	/**
	 * @return Nested exception.
	 */
	public Throwable getNestedException() {
		// Returns the exception given to a wrapping constructor, or null when none was given.
		return this.info.getNestedException();
	}

	/**
	 * @return Nested exception message.
	 */
	public String getNestedMessage() {
		return this.info.getNestedMessage();
	}

	/**
	 * Throwable.toString calls this, so stack traces print the text from info.
	 */
	public String getLocalizedMessage() {
		return this.info.getLocalizedMessage();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.vmc.exception.IBaseException#getLocalizedMessage(java.util.Locale)
	 */
	public String getLocalizedMessage(Locale locale) {
		return this.info.getLocalizedMessage(locale);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.vmc.exception.IBaseException#getNestedLocalizedMessage()
	 */
	public String getNestedLocalizedMessage() {
		return this.info.getNestedLocalizedMessage();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.vmc.exception.IBaseException#getNestedLocalizedMessage(java.util.Locale)
	 */
	public String getNestedLocalizedMessage(Locale locale) {
		return this.info.getNestedLocalizedMessage(locale);
	}

	/**
	 * Routes through the PrintStream overload so the nested trace is printed as well.
	 */
	public void printStackTrace() {
		printStackTrace(System.err);
	}

	/**
	 * print the stack trace onto an output stream
	 */
	public void printStackTrace(PrintStream s) {
		// Locks on the stream so the outer trace, the separator and the nested trace are not
		// interleaved with other output that locks the same stream.
		synchronized (s) {
			// Prints only this exception's own trace and its getCause chain; the nested exception
			// is printed below.
			super.printStackTrace(s);
			// Nothing extra is printed when no nested exception was given.
			if (getNestedException() != null) {
				s.println("------ caused by ------");
				getNestedException().printStackTrace(s);
			}
		}
	}

	/**
	 * print the stack trace onto a print writer
	 */
	public void printStackTrace(PrintWriter s) {
		// Same locking and order as the PrintStream version, for writers.
		synchronized (s) {
			super.printStackTrace(s);
			if (getNestedException() != null) {
				s.println("------ caused by ------");
				getNestedException().printStackTrace(s);
			}
		}
	}

	/**
	 * @see com.sap.vmc.exception.IBaseException#getCause()
	 */
	public Throwable getCause() {
		// Returns Throwable's own cause when set, else the wrapped exception held in info.
		Throwable cause = super.getCause();
		return cause != null ? cause : this.info.getNestedException();
	}

	/**
	 * @see com.sap.vmc.exception.IBaseException#getMessageClass()
	 */
	public String getMessageClass() {
		// Returns what info stores for the message class; only the constructors taking a message
		// class set one.
		return this.info.getMessageClass();
	}

	/**
	 * @see com.sap.vmc.exception.IBaseException#getMessageNr()
	 */
	public int getMessageNr() {
		return this.info.getMessageNr();
	}

	/**
	 * @see com.sap.vmc.exception.IBaseException#getNumberedArguments()
	 */
	public Object[] getNumberedArguments() {
		// Numbered arguments as kept by info; the array is returned as info gives it.
		return this.info.getNumberedArguments();
	}

	/**
	 * @see com.sap.vmc.exception.IBaseException#getNamedArguments()
	 */
	public Map getNamedArguments() {
		// Named arguments as kept by info, from the Map overloads.
		return this.info.getNamedArguments();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.vmc.exception.IBaseException#getMessageObject()
	 */
	public ExceptionMessage getMessageObject() {
		return this.info.getMessageObject();
	}

}
