package com.sap.vmc.background.exception;

import com.sap.vmc.exception.BaseException;

/**
 * Failure of a background job or event; message keys refer to the
 * background processing resource bundle.
 */
public class BackgroundException extends BaseException {

	/**
	 * Every constructor takes a key of the background processing bundle; none takes a plain
	 * message.
	 */
	public BackgroundException(String messageKey, Object arg) {
		super(ResourceAccessor.get(), messageKey, arg);
	}

	public BackgroundException(String messageKey, Object arg1, Object arg2) {
		super(ResourceAccessor.get(), messageKey, arg1, arg2);
	}

	/**
	 * The form for more than two message arguments.
	 */
	public BackgroundException(String messageKey, Object[] args) {
		super(ResourceAccessor.get(), messageKey, args);
	}
}
