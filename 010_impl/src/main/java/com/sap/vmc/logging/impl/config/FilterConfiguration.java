package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.Severity;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.service.LoggingService;

public class FilterConfiguration extends AbstractSharedElementConfiguration implements ResourceKeys {

	/**
	 * Integer representation of the filter severity. See class {@link com.sap.vmc.logging.Severity} for valid severities.
	 */
	private int severity;
	
	/**
	 * Name of the class, that implements this {@link com.sap.vmc.logging.impl.logical.Filter}.
	 */
	private String className;
	
	/**
	 * Classname is required; Severity is optional and defaults to 0. Every failure is reported as
	 * the same EX23 configuration error.
	 */
	public FilterConfiguration(SharedConfiguration shConfig, String name, ConfigNode cn) throws WrongConfigException {
		super(shConfig, name);
		try {
			// load class name
			ConfigNode attr = cn.getChildNode("Classname");
			className = attr.getString();
			if (className == null) {
				throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX23"));
			}
			// load severity (optional)
			attr = cn.getChildNode("Severity");
			if (attr != null) {
				String severityName = attr.getString();
				severity = Severity.parse(severityName);
			} else {
				severity = 0;
			}
		} catch (NullPointerException nex) {
			throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX23"));
		} catch (IllegalArgumentException iex) {
			throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX23"));
		}
	}

	/**
	 * Returns the class name of the {@link com.sap.vmc.logging.impl.logical.Filter} created with this object.
	 */
	public String getFilterClassName() {
		return className;
	}
	
	/**
	 * Returns the numerical representation of the filter severity. 
	 */
	public int getSeverity() {
		return severity;
	}
}
