package com.sap.vmc.autojava.exception;

import com.sap.vmc.exception.BaseException;

/**
 * Failure of an AutoJava job or of its management; message keys refer to
 * the AutoJava resource bundle.
 */
public class AutoJavaException extends BaseException {

	/**
	 * Takes the text as it is, without looking it up in the bundle.
	 */
	public AutoJavaException(String message) {
		super(message);
	}

	public AutoJavaException(Throwable nested) {
		super(nested);
	}

	/**
	 * The key is looked up in the AutoJava bundle, with arg filled in.
	 */
	public AutoJavaException(String messageKey, Object arg) {
		super(ResourceAccessor.get(), messageKey, arg);
	}

	public AutoJavaException(String messageKey, Object arg, Throwable nested) {
		super(ResourceAccessor.get(), messageKey, arg, nested);
	}
}
