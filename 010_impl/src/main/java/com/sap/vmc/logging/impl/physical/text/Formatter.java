package com.sap.vmc.logging.impl.physical.text;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.impl.config.FormatterConfiguration;
import com.sap.vmc.logging.impl.logical.LogMessage;

import java.io.Serializable;

/**
 * This interface defines the formatting capabilities for log messages. It is
 * encouraged that this component is exchanged with other implementations of the interface for
 * formatting log messages depending on the needs of the application.
 * 
 * @see com.sap.vmc.logging.impl.logical.LogMessage
 */

public interface Formatter extends Serializable
{

	/**
	 * Returns this <code> Formatter </code> object's configuration object, i.e., the last one it was configured with
	 * 
	 * @return the configuration object
	 */

	public FormatterConfiguration getConfiguration();

	/**
	 * Returns the line separator valid for this formatter.
	 */
	public String getLineSeparator();

	/**
	 * This method configures the formatter, depending on the given configuration object
	 * 
	 * @param formatterConfig
	 *            - the configuration of the formatter
	 * @throws WrongConfigException
	 *             - if the configuration is not correct
	 */
	public void configure(FormatterConfiguration formatterConfig)
			throws WrongConfigException;

	/**
	 * Formats the given LogMessage into the given reused buffer, from which it can be converted
	 * to bytes in order to be written by a <code>PhysicalLogWriter</code>.
	 * 
	 * @param msg
	 *            The log message to be formatted
	 * @param reusedBuffer
	 *            The buffer receiving the formatted message
	 */
	public void format (LogMessage msg, CharConversionBuffer reusedBuffer);

	/**
	 * Reconstructs a log record from its encoded form as read from the physical log.
	 * 
	 * @param rec
	 *            The log record to be filled
	 * @param encodedMessage
	 *            The encoded message bytes
	 */
	public void reconstruct (LogRecord rec, byte[] encodedMessage);
}
