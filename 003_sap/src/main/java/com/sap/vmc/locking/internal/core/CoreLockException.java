/*
 * Defines the exception for the core locking layer: an EnquException that always carries error id
 * 100 and hands every message, nested-exception and localization query to a BaseExceptionInfo.
 * Each constructor builds that info object, so every getter simply delegates to it.
 */
package com.sap.vmc.locking.internal.core;

import com.sap.bc.krn.enqu.EnquException;
import com.sap.vmc.exception.BaseExceptionInfo;
import com.sap.vmc.exception.IBaseException;
import com.sap.vmc.internationalization.ExceptionMessage;

import java.util.Locale;
import java.util.Map;

public class CoreLockException extends EnquException implements IBaseException {
	private BaseExceptionInfo info;
	private static final String DEFAULT_MESSAGE = 
	  "Exception in core locking implementation";
	/**
	 * Passed to the superclass by every constructor, so all instances report this same error id.
	 */
	private static final int DEFAULT_ERROR_ID = 100;
		
	
	public CoreLockException(String message) {
		super(message,DEFAULT_ERROR_ID);
		this.info = new BaseExceptionInfo(message, this);
	}

	/**
	 * The superclass only gets the default message. The info object is built from the nested
	 * throwable alone, with no text of its own.
	 */
	public CoreLockException(Throwable nested) {
		super(DEFAULT_MESSAGE,DEFAULT_ERROR_ID);
		info = new BaseExceptionInfo(nested);
	}
	
	/**
	 * The superclass gets the default message, but info keeps the caller's message and the nested
	 * throwable. Because getMessage reads from info, callers still see the given text.
	 */
	public CoreLockException(String message, Throwable nested) {
		super(DEFAULT_MESSAGE,DEFAULT_ERROR_ID);
		info = new BaseExceptionInfo(message,this,nested);
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.exception.IBaseException#getLocalizedMessage(java.util.Locale)
	 */
	public String getLocalizedMessage(Locale locale) {
		return info.getLocalizedMessage(locale);
	}

	/**
	 * Throwable's own cause when set, else the nested exception held in info.
	 */
	public Throwable getCause() {
		Throwable cause = super.getCause();
		return cause != null ? cause : info.getNestedException();
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.exception.IBaseException#getNestedException()
	 */
	public Throwable getNestedException() {
		return info.getNestedException();
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.exception.IBaseException#getNestedLocalizedMessage()
	 */
	public String getNestedLocalizedMessage() {
		return info.getNestedLocalizedMessage();
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.exception.IBaseException#getNestedLocalizedMessage(java.util.Locale)
	 */
	public String getNestedLocalizedMessage(Locale locale) {
		return info.getNestedLocalizedMessage(locale);
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.exception.IBaseException#getMessage()
	 */
	@Override
	public String getMessage() {
		// The text comes from info, not from the string given to the superclass. This is why the
		// two-argument constructor still reports the caller's message.
		return info.getMessage();
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.exception.IBaseException#getNestedMessage()
	 */
	public String getNestedMessage() {
		return info.getNestedMessage();
	}

	public String getMessageClass() {
		return info.getMessageClass();
	}

	public int getMessageNr() {
		return info.getMessageNr();
	}

	public Object[] getNumberedArguments() {
		return info.getNumberedArguments();
	}

	public Map getNamedArguments() {
		return info.getNamedArguments();
	}

	public ExceptionMessage getMessageObject() {
		return info.getMessageObject();
	}
}
