/*
 * Supplies the English texts for the message ids declared in ResourceKeys, as a ListResourceBundle
 * backed by one fixed key/text table. Implementing ResourceKeys lets the table use the key
 * constants without qualification. With the standard ResourceBundle naming, the _en suffix makes
 * this the English variant looked up under the base name RESOURCE_BUNDLE_NAME. The texts use
 * MessageFormat patterns: {0} and {1} take arguments, and a doubled single quote prints one quote.
 * For example, the severity-change messages built by LogControllerImpl.generateChangeLogMessage
 * pass Args.set(Severity.toString(s), s). For s = 500 the severity-set texts put the string form
 * of 500 in quotes, followed by (500).
 */
package com.sap.vmc.logging.impl;

import java.util.ListResourceBundle;

/**
 *     Default <code>ResourceBundle</code> to provide text for keys specific to
 *     this implementation. 
 */
public class ResourceBundle_en extends ListResourceBundle
				implements ResourceKeys {

	/**
	 * Associates each resource key with its language-specific string.
	 */
	private static final Object[][] contents = {
		{RK_LC_SET_EFF_SEVERITY, "Effective severity set to ''{0}'' ({1})"},
		{RK_LC_SET_MAX_SEVERITY, "Maximum severity set to ''{0}'' ({1})"},
		{RK_LC_SET_MIN_SEVERITY, "Minimum severity set to ''{0}'' ({1})"},
		{RK_LC_RESET, "Reset of log controller done"},
		{RK_LC_RESET_ALL, "Reset of log controller and all its descendants done"},
		{RK_LC_RESET_EFF_SEVERITY, "Reset of effective severity done"},
		{RK_LC_RESET_MAX_SEVERITY, "Reset of maximum severity done"},
		{RK_LC_RESET_MIN_SEVERITY, "Reset of minimum severity done"},
		{RK_EXC_CHAR_CONV_FAILED, "Character conversion failed"},
		{RK_EXC_MSG_NULL, "Message string is null"},
		{RK_EXC_LOC_NULL, "Location is null"},
		{RK_EXC_CAT_NULL, "Category is null"},
		{RK_EXC_THROW_NULL, "Throwable is null"},
		{RK_EXC_MSGCD_NULL, "Message code is null"},
		{RK_EXC_INV_LOC_NAME, "Invalid location name: {0}"},
		{RK_EXC_INV_CAT_NAME, "Invalid category name: {0}"},
		{RK_EXC_CANNOT_WRITE_TO_FILE, "Cannot write to file {0}"},
		{RK_EXC_CANNOT_READ_FROM_FILE, "Cannot read from file {0}"},
		{RK_EXC_NO_FORMATTER_CONFIGURED, "No formatter configured"},
		{RK_EXC_NO_DESTINATN_CONFIGURED, "No destination configured"},
		{RK_EXC_CONVERSION_ERROR, "Cannot convert text \"{0}\""},
		{RK_EXC_INVALID_CONFIGURATION, "Invalid logging service configuration"},
		{RK_EXC_WRONG_FORMATTER_CONFIG, "Invalid formatter configuration"},
		{RK_EXC_WRONG_ARCHIVER_CONFIG, "Invalid archiver configuration"},
		{RK_EXC_WRONG_LOGICL_LOG_CONFIG, "Invalid logical log configuration"},
		{RK_EXC_WRONG_PHYS_LOG_W_CONFIG, "Invalid physical log writer configuration"},
		{RK_EXC_ENCONDING_NOT_SUPPORTED, "Encoding {0} is not supported"},
		{RK_EXC_WRONG_PHYS_LOG_CONFIG, "Invalid physical log configuration"},
		{RK_EXC_INVALID_FILENAME, "Invalid filename ''{0}''" },
		{RK_EXC_FLUSH_FAILED, "'Flush' call failed for log {0}. It is probably not complete" },
		{RK_EXC_WRONG_FILTER_CONFIG, "Invalid filter configuration"},
		{RK_EXC_CANNOT_CREATE_DIR, "Cannot create directory {0}"},
		{RK_EXC_CANNOT_CREATE_INDEX, "Cannot create index {0}"},
		{RK_EXC_CANNOT_RENAME_FILE, "Cannot rename file {0} to {1}"},
		{RK_EXC_CANNOT_START_NEW_FILE, "Cannot start new file {0}"},
		{RK_EXC_ILLEGAL_NAME_PATTERN, "Illegal name pattern {0}"},
		{RK_EXC_INTERNAL_ERROR, "Internal error in logging system: {0}"},

		{RK_LS_ERR_CONFIGURATION, "Configuration of the logging service failed"},
		{RK_LS_ERR_WRONG_PHYS_LW_CLASS, "Class {0} does not implement a log writer and cannot be used in the logging service"},
		{RK_LS_ERR_LW_CLASS_NOT_FOUND, "Log writer class {0} not found. It cannot be used by the logging service"},
		{RK_LS_ERR_CANNOT_CREATE_LW, "Cannot instantiate class {0}. It cannot be used as log writer for the logging service"},
		{RK_LS_ERR_LW_CONFIG_FAILED, "Configuration of the log writer of class {0} failed. It cannot be used as log writer in the logging service"},
		{RK_LS_ERR_CONFIG_UNAVAILALBLE, "The configuration of the logging service is not available. The logging service is not operational"},
		{RK_LS_ERR_RT_CONFIG_NSHAREABLE, "Internal error: The shared runtime configuration of the logging service is not shareable"},
		{RK_LS_ERR_CONFIG_NSHAREABLE, "Internal error: The shared configuration of the logging service is not shareable"},
		{RK_LS_ERR_WRONG_FORMTR_CLASS, "Class {0} does not implement a text formatter and cannot be used in the logging service"},
		{RK_LS_ERR_FMTR_CLASS_NOT_FOUND, "Text formatter class {0} not found. It cannot be used by the logging service"},
		{RK_LS_ERR_CANNOT_CREATE_FRMTR, "Cannot instantiate class {0}. It cannot be used as text formatter for the logging service"},
		{RK_LS_ERR_FRMTR_CONFIG_FAILED, "Configuration of the text formatter of class {0} failed. It cannot be used as text formatter in the logging service"},
		{RK_LS_ERR_PHYS_LOG_WR_FAILED, "Write to a physical log failed"},
		{RK_LS_ERR_WRONG_FILTER_CLASS, "Class {0} does not implement a filter and cannot be used in the logging service" },
		{RK_LS_ERR_WRONG_ARCHIVER_CLASS, "Class {0} does not implement an archiver and cannot be used in the logging service" },
		{RK_LS_ERR_FLTR_CLASS_NOT_FOUND, "Filter class {0} not found. It cannot be used by the logging service" },
		{RK_LS_ERR_ARCH_CLASS_NOT_FOUND, "Archiver class {0} not found. It cannot be used by the logging service" },
		{RK_LS_ERR_CANNOT_CREATE_FLTR, "Cannot instantiate class {0}. It cannot be used as filter for the logging service" },
		{RK_LS_ERR_CANNOT_CREATE_ARCH, "Cannot instantiate class {0}. It cannot be used as archiver for the logging service" },
		{RK_LS_ERR_FILTER_CONFIG_FAILED, "Configuration of the filter of class {0} failed. It cannot be used as filter in the logging service" },
		{RK_LS_ERR_ARCHIVER_CONFIG_FAILED, "Configuration of the archiver of class {0} failed. It cannot be used as archiver in the logging service" },
	};

	/**
	 * Gets the resource key/String pairs contained in the bundle.
	 *
	 * @return  a two-dimensional array of <code>Object</code> containing
	 *           a resource key and its associated language-specific
	 *          <code>String</code>.
	 */
	protected Object[][] getContents() {

		// Every call returns the same static array, not a copy, so all instances of this bundle
		// share one table. ListResourceBundle reads the table to build its key lookup.
		return contents;
	}

}
