package com.sap.vmc.logging.impl.physical.text;

import com.sap.vmc.exception.BaseException;
import com.sap.vmc.logging.impl.service.LoggingService;

/**
 * Signals that an internal error occurred due to an exception while converting characters
 * to bytes.
 * 
 * @see CharConversionBuffer
 */
public class ConversionException extends BaseException
{


	/**
	 * Constructs a new exception with the specified message key and cause.
	 * @param msgKey
	 * 		the resource key of the exception message
	 * @param throwable
	 * 		the cause of this exception
	 */
	public ConversionException(String msgKey,  Throwable throwable)
	{
		// The logging service singleton must exist, since the message is resolved through its
		// resource manager.
		super(LoggingService.getInstance().getServiceResourceManager(), msgKey, throwable);
	}	
}
