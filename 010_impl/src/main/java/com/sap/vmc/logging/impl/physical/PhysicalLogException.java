package com.sap.vmc.logging.impl.physical;

import com.sap.vmc.exception.BaseException;
import com.sap.vmc.logging.impl.service.LoggingService;

/**
 * Base class for all exceptions that can be thrown while accessing physical log readers or loggers.
 * Creates an exception for a given localized message which is built for the given exception key
 * and - if necessary - the array of arguments for the message.
 */
public class PhysicalLogException extends BaseException
{

	/**
	 * Constructor. Creates an exception using the logging service's
	 * resource manager and the given resource key.
	 * 
	 * @param msgKey
	 *            the resource key of the bundle that contains the localized exception message
	 * @param rootCause
	 *            the underlying cause of this exception
	 */
	
	public PhysicalLogException(String msgKey, Throwable rootCause)
	{
		// The logging service singleton must be available when the exception is constructed,
		// because the message is resolved through its resource manager.
		super(LoggingService.getInstance().getServiceResourceManager(), msgKey, rootCause);
	}

	/**
	 * Constructor. Creates an exception using the logging service's
	 * resource manager, the given resource key and arguments.
	 * 
	 * @param msgKey
	 *            the resource key of the bundle that contains the localized exception message
	 * @param args
	 *            Arguments that are filled into the exception text in order
	 * @param rootCause
	 *            the underlying cause of this exception
	 */
	
	public PhysicalLogException(String msgKey, Object[] args, Throwable rootCause)
	{
		// The arguments fill the localized text in the order given.
		super(LoggingService.getInstance().getServiceResourceManager(), msgKey, args,	rootCause);
	}

	
}
