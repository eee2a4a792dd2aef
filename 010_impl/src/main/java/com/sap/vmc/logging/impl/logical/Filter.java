package com.sap.vmc.logging.impl.logical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.config.FilterConfiguration;

import java.io.Serializable;

/**
 * <p>
 * Logical log filter interface. Logical log filters select/reject
 * {@link LogMessage}s according to the given filter configuration.
 * </p>
 * 
 */
public interface Filter extends Serializable {
	/**
	 * Initialize the filter with its configuration.
	 * 
	 * @param configuration Filter configuration.
	 * @throws WrongConfigException
	 */
	public void configure(FilterConfiguration configuration)
			throws WrongConfigException;

	/**
	 * Returns <code>true</code> if the given {@link LogMessage} can be written into logs and
	 * <code>false</code> if it should be discarded.
	 *  
	 * @param msg Message to filter.
	 * @return <code>true</code> if the given {@link LogMessage} can be written into logs and
	 * <code>false</code> if it should be discarded.
	 */
	public boolean beLogged(LogMessage msg);
}
