/*
 * Tags a Message with the error type. Its eight constructors pass their arguments straight to
 * Message, which rejects a null msgClass with NullPointerException and supplies empty argument
 * holders for null ones.
 */
package com.sap.vmc.internationalization;

import java.util.Map;

public class ErrorMessage extends com.sap.vmc.internationalization.Message {

	public ErrorMessage(String defaultMsg, String msgClass, int msgNr) {
		super(defaultMsg, msgClass, msgNr);
	}

	public ErrorMessage(String defaultMsg, String msgClass, int msgNr,
			Object[] args) {
		super(defaultMsg, msgClass, msgNr, args);
	}

	public ErrorMessage(String defaultMsg, String msgClass, int msgNr, Map strArgs) {
		super(defaultMsg, msgClass, msgNr, strArgs);
	}

	public ErrorMessage(String defaultMsg, String msgClass, int msgNr,
			Object[] args, Map strArgs) {
		super(defaultMsg, msgClass, msgNr, args, strArgs);
	}

	/**
	 * With no default text given, getLocalizedMessage() falls back to Message's own default text
	 * when the lookup fails or returns null.
	 */
	public ErrorMessage(String msgClass, int msgNr) {
		super(msgClass, msgNr);
	}

	public ErrorMessage(String msgClass, int msgNr, Map strArgs) {
		super(msgClass, msgNr, strArgs);
	}

	public ErrorMessage(String msgClass, int msgNr, Object[] args) {
		super(msgClass, msgNr, args);
	}

	public ErrorMessage(String msgClass, int msgNr, Object[] args, Map strArgs) {
		super(msgClass, msgNr, args, strArgs);
	}

	/**
	 * Return the type of the message.
	 * 
	 * @return <code>int</code> ErrorMessage type
	 */
	public int getType() {
		// Returns ERROR_MESSAGE, which is 1.
		return com.sap.vmc.internationalization.Message.ERROR_MESSAGE;
	}
}
