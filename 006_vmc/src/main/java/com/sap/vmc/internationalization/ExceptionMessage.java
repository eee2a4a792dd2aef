/*
 * Tags a Message with the exception type, the message type that IBaseException exposes through
 * getMessageObject. All constructors only delegate to Message, so the message class, number and
 * arguments are stored and localized there.
 */
package com.sap.vmc.internationalization;

import java.util.Map;

public class ExceptionMessage extends com.sap.vmc.internationalization.Message {

	public ExceptionMessage(String defaultMsg, String msgClass, int msgNr) {
		super(defaultMsg, msgClass, msgNr);
	}

	public ExceptionMessage(String defaultMsg, String msgClass, int msgNr,
			Object[] args) {
		super(defaultMsg, msgClass, msgNr, args);
	}

	public ExceptionMessage(String defaultMsg, String msgClass, int msgNr, Map strArgs) {
		super(defaultMsg, msgClass, msgNr, strArgs);
	}

	/**
	 * If both args and strArgs are null, Message sets its no-parameters flag. If only one is null,
	 * it is replaced by an empty holder and the other is kept.
	 */
	public ExceptionMessage(String defaultMsg, String msgClass, int msgNr,
			Object[] args, Map strArgs) {
		super(defaultMsg, msgClass, msgNr, args, strArgs);
	}

	public ExceptionMessage(String msgClass, int msgNr) {
		super(msgClass, msgNr);
	}

	public ExceptionMessage(String msgClass, int msgNr, Map strArgs) {
		super(msgClass, msgNr, strArgs);
	}

	public ExceptionMessage(String msgClass, int msgNr, Object[] args) {
		super(msgClass, msgNr, args);
	}

	public ExceptionMessage(String msgClass, int msgNr, Object[] args, Map strArgs) {
		super(msgClass, msgNr, args, strArgs);
	}

	/**
	 * Return the type of the message.
	 * 
	 * @return <code>int</code> ExceptionMessage type
	 */
	public int getType() {
		return com.sap.vmc.internationalization.Message.EXCEPTION_MESSAGE;
	}
}
