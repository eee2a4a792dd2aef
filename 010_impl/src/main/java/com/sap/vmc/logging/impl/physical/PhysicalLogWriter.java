package com.sap.vmc.logging.impl.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.config.PhysicalLogWriterConfiguration;
import com.sap.vmc.logging.impl.logical.LogMessage;

/**
 * This interface forces the implementation of <code>PhysicalLogWriter</code>
 * capabilities on objects provided via the pluggable infrastructure.
 */
public interface PhysicalLogWriter
{

	/**
	 * This method configures the used <code>PhysicalLogWriter</code>
	 * depending on the given configuration object
	 * 
	 * @param configuration - the configuration of the physical logwriter
	 * @throws WrongConfigException - if the configuration is not correct
	 */
	public void configure(PhysicalLogWriterConfiguration configuration)
			throws WrongConfigException;

	/**
	 * Writes a log message
	 * 
	 * @param msg
	 *            The log message to be written
	 * @throws PhysicalLogException
	 */
	public void writeMessage(LogMessage msg) throws PhysicalLogException;

	/**
	 * Flushes the stream or at least the buffer if there is a stream
	 * @throws PhysicalLogException
	 */
	public void flush() throws PhysicalLogException;

	/**
	 * This method returns the name of the destination of this Physical LogWriter
	 * @return 
	 * 		a string describing the destination-name
	 */
	public String getDestinationDescription();

}
