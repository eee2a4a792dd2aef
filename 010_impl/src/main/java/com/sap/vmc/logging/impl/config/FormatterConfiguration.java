/*
 * Reads a formatter's settings from a ConfigNode: the implementing class name, the line separator,
 * the line-wrap separator and the wrap length. The getters then expose these values. When the
 * Classname or LineSeparator node is absent, calling a method on the null child throws
 * NullPointerException, which the constructor rethrows as WrongConfigException.
 */
package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.service.LoggingService;

public class FormatterConfiguration extends AbstractSharedElementConfiguration implements ResourceKeys {
	public static final String DEFAULT_LINE_SEPARATOR = System.getProperty("line.separator");
	
	private String className;
	private String lineSeparator;
	private String lineWrapSeparator;
	private int lineWrapLength = 0;

	public FormatterConfiguration(SharedConfiguration shConfig, String name, ConfigNode cn) throws WrongConfigException {
		super(shConfig, name);	
		try {
			// load class name
			ConfigNode attr = cn.getChildNode("Classname");
			className = attr.getString();
			// load record separator
			attr = cn.getChildNode("LineSeparator");
			lineSeparator = attr.getString();
			if (lineSeparator == null) {
				// When the separator node has no string value, its "code" property is used
				// instead. If both are absent, the null check further down rejects the
				// configuration.
				lineSeparator = attr.getProperty("code");
			}
			// load continuation record separator (optional)
			attr = cn.getChildNode("LineWrapSeparator");
			if (attr != null) {
				lineWrapSeparator = attr.getString();
				if (lineWrapSeparator == null) {
					lineWrapSeparator = attr.getProperty("code");
				}
			} else {
				// Without a LineWrapSeparator node, the wrap separator is one backslash followed
				// by the line separator; for a separator of "\n" that gives a backslash and a
				// newline.
				lineWrapSeparator = "\\" + lineSeparator;
			}
			// load wrapping length (optional)
			attr = cn.getChildNode("LineWrapLength");
			if (attr != null) {
				Integer wrapLength = attr.getInteger();
				if (wrapLength != null) {
					// Stays 0 when the LineWrapLength node is absent or has no integer value.
					lineWrapLength = wrapLength;
				}
			}
			// did we get everything?
			if (className == null ||
				lineSeparator == null) {
				throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX15"));
			}
		} catch (NullPointerException nex) {
			throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX15"));
		}
	}
	
	public String getLineSeparator() {
		return lineSeparator;
	}
		
	public String getLineWrapSeparator() {
		return lineWrapSeparator;
	}
		
	public String getFormatterClassName() {
		return className;
	}
	
	public int getLineWrapLength() {
		return lineWrapLength;
	}
}
