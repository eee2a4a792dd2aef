package com.sap.vmc.background.exception;

/**
 * The event could not be raised.
 */
public class RaiseEventFailedException extends BackgroundException {

	/**
	 * Adds nothing to BackgroundException but a type of its own.
	 */
	public RaiseEventFailedException(String messageKey, Object arg1, Object arg2) {
		super(messageKey, arg1, arg2);
	}
}
