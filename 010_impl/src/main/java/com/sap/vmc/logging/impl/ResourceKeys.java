package com.sap.vmc.logging.impl;

/**
 *     Interface to define a collection of string constants for the resource keys
 *     used by this implementation.
 */
public interface ResourceKeys {
	
	/**
	 * Name of the <code>ResourceBundle</code> for these messages.
	 */
	public static final String RESOURCE_BUNDLE_NAME =
						"com.sap.vmc.logging.impl.ResourceBundle";

	/**
	 * Resource key and message id for setting the effective severity of a log controller
	 */
	public static final String RK_LC_SET_EFF_SEVERITY = "SH01";
	
	/**
	 * Resource key and message id for setting the max severity of a log controller
	 */
	public static final String RK_LC_SET_MAX_SEVERITY = "SH02";
	
	/**
	 * Resource key and message id for setting the min severity of a log controller
	 */
	public static final String RK_LC_SET_MIN_SEVERITY = "SH03";
	
	/**
	 * Resource key and message id for resetting a log controller
	 */
	public static final String RK_LC_RESET = "SH04";
	
	/**
	 * Resource key and message id for resetting a log controller and all its children
	 */
	public static final String RK_LC_RESET_ALL = "SH05";
	
	/**
	 * Resource key and message id for resetting the effective severity of a log controller
	 */
	public static final String RK_LC_RESET_EFF_SEVERITY = "SH06";
	
	/**
	 * Resource key and message id for resetting the minimum severity of a log controller
	 */
	public static final String RK_LC_RESET_MIN_SEVERITY = "SH07";
	
	/**
	 * Resource key and message id for resetting the maximum severity of a log controller
	 */
	public static final String RK_LC_RESET_MAX_SEVERITY = "SH08";
	
	/**
	 * Exception text (in en language) if character conversion
	 * fails.
	 */
	public static final String RK_EXC_CHAR_CONV_FAILED = "EX01";
		
	/**
	 * Exception text (in en language) if message is <code>null</code>.
	 */
	public static final String RK_EXC_MSG_NULL = "EX02";
		
	/**
	 * Exception text (in en language) if location is <code>null</code>.
	 */
	public static final String RK_EXC_LOC_NULL = "EX03";
		
	/**
	 * Exception text (in en language) if category is <code>null</code>.
	 */
	public static final String RK_EXC_CAT_NULL = "EX04";
		
	/**
	 * Exception text (in en language) if throwable object is <code>null</code>.
	 */
	public static final String RK_EXC_THROW_NULL = "EX05";
		
	/**
	 * Exception text (in en language) if message code is <code>null</code>.
	 */
	public static final String RK_EXC_MSGCD_NULL = "EX06";
		
	/**
	 * Text of exception thrown if an invalid location name has been passed.
	 */
	public static final String RK_EXC_INV_LOC_NAME = "EX07";

	/**
	* Text of exception thrown if an invalid category name has been passed.
	*/
   public static final String RK_EXC_INV_CAT_NAME = "EX08";

	/**
	 * Text and message id for not being able to write to a given file
	 */
	public static final String RK_EXC_CANNOT_WRITE_TO_FILE = "EX09";

	/**
	 * Text and message id for not being able to read from a given file
	 */
	public static final String RK_EXC_CANNOT_READ_FROM_FILE = "EX10";
	
	/**
	 * Text and message id informing that no formatter has been configured
	 */
	public static final String RK_EXC_NO_FORMATTER_CONFIGURED = "EX11";

	/**
	 * Text and message id informing that no destination has been configured
	 */
	public static final String RK_EXC_NO_DESTINATN_CONFIGURED = "EX12";
	
	/**
	 * Exception text if a text cannot be converted.
	 */
	public static final String RK_EXC_CONVERSION_ERROR = "EX13";

	/**
	 *  Exception text in case of invalid logging service configuration
	 */
	public static final String RK_EXC_INVALID_CONFIGURATION = "EX14";
	/**
	 *  Exception text in case of invalid formatter configuration
	 */
	public static final String RK_EXC_WRONG_FORMATTER_CONFIG = "EX15";
	
	/**
	 *  Exception text in case of invalid archiver configuration
	 */
	public static final String RK_EXC_WRONG_ARCHIVER_CONFIG = "EX16";
	
	/**
	 *  Exception text in case of invalid logical log configuration
	 */
	public static final String RK_EXC_WRONG_LOGICL_LOG_CONFIG = "EX17";

	/**
	 *  Exception text in case of invalid physical log writer configuration
	 */
	public static final String RK_EXC_WRONG_PHYS_LOG_W_CONFIG = "EX18";

	/**
	 * Exception text for exception thrown in case of an unsupported encoding.
	 */
	public static final String RK_EXC_ENCONDING_NOT_SUPPORTED = "EX19";
	
	/**
	 * Exception text in case of invalid physical log configuration
	 */
	public static final String RK_EXC_WRONG_PHYS_LOG_CONFIG = "EX20";

	/**
	 * Exception text and message id in case of invalid filename 
	 */
	public static final String RK_EXC_INVALID_FILENAME = "EX21";
	
	/**
	 * Exception text and message id in case of failed flush call.
	 */
	public static final String RK_EXC_FLUSH_FAILED = "EX22";

	/** 
	 *  Exception text in case of invalid filter configuration
	 */
	public static final String RK_EXC_WRONG_FILTER_CONFIG = "EX23";

	
	/**
	 * Exception text and message id in case a directory cannot be created.
	 */
	public static final String RK_EXC_CANNOT_CREATE_DIR = "EX24";

	/**
	 * Exception text and message id in case an index cannot be created.
	 */
	public static final String RK_EXC_CANNOT_CREATE_INDEX = "EX25";
	

	/**
	 * Exception text and message id in case of failed rename call.
	 */
	public static final String RK_EXC_CANNOT_RENAME_FILE = "EX26";
	
	/**
	 * Exception text and message id in case a new file cannot be started.
	 */
	public static final String RK_EXC_CANNOT_START_NEW_FILE = "EX27";
	
	/**
	 * Exception text and message id for illegal name patterns.
	 */
	public static final String RK_EXC_ILLEGAL_NAME_PATTERN = "EX28";
	

	/**
	 * Exception text and message id in case of internal error of the logging system
	 */
	public static final String RK_EXC_INTERNAL_ERROR = "EX29";
	
	/**
	 * Error description for a failed configuration of the logging service.
	 */
	public static final String RK_LS_ERR_CONFIGURATION = "LS01";

	/**
	 * Error description for invalid phys log class. The indicated class does not implement a log writer
	 * and cannot be used in the logging service.
	 * Parameter1 = class name
	 */
	public static final String RK_LS_ERR_WRONG_PHYS_LW_CLASS = "LS02";

	/**
	 * Error description for the class of a configured physical log writer which cannot be found.
	 * Parameter1 = class name
	 */
	public static final String RK_LS_ERR_LW_CLASS_NOT_FOUND = "LS03";

	/**
	 * Error description for a class which cannot be used to instantiate an object for logwriter
	 * Parameter1 = classname of the logwriter
	 */
	public static final String RK_LS_ERR_CANNOT_CREATE_LW = "LS04";

	/**
	 * Error description for case that the configuration of a LogWriter failed
	 * Parameter1 = classname of the logwriter
	 */
	public static final String RK_LS_ERR_LW_CONFIG_FAILED = "LS05";

	/**
	 * Error description for case that the configuration of the service is not currently available
	 */
	public static final String RK_LS_ERR_CONFIG_UNAVAILALBLE = "LS06";

	/**
	 * Error description for case that the shareable section of the runtime configuration is not
	 * shareable.
	 */
	public static final String RK_LS_ERR_RT_CONFIG_NSHAREABLE = "LS07";

	/**
	 * Error description for case that the shareable section of the configuration is not shareable.
	 */
	public static final String RK_LS_ERR_CONFIG_NSHAREABLE = "LS08";


	/**
	 * Error description for invalid formatter class. The indicated class does not implement a text
	 * formatter and cannot be used in the logging service.
	 * Parameter1 = formatter classname
	 */
	public static final String RK_LS_ERR_WRONG_FORMTR_CLASS = "LS09";

	/**
	 * Error description for a class of a formatter which cannot be found.
	 * Parameter1= classname
	 */
	public static final String RK_LS_ERR_FMTR_CLASS_NOT_FOUND = "LS10";

	/**
	 * Error description for case that a configured class cannot be used to instantiate an object for formatter
	 * Parameter1 = classname of the formatter
	 */
	public static final String RK_LS_ERR_CANNOT_CREATE_FRMTR = "LS11";

	/**
	 * Error description for case that the configuration of a formatter failed
	 * Parameter1 = classname of the formatter
	 */
	public static final String RK_LS_ERR_FRMTR_CONFIG_FAILED = "LS12";

	/**
	 * Error description for case that writing to physical logs failed
	 */
	public static final String RK_LS_ERR_PHYS_LOG_WR_FAILED = "LS13";
	
	/**
	 * Error description for invalid filter class. The indicated class does not implement a
	 * filter and cannot be used in the logging service.
	 * Parameter1 = filter classname
	 */
	public static final String RK_LS_ERR_WRONG_FILTER_CLASS = "LS14";
	
	/**
	 * Error description for invalid archiver class. The indicated class does not implement an
	 * archiver and cannot be used in the logging service.
	 * Parameter1 = archiver classname
	 */
	public static final String RK_LS_ERR_WRONG_ARCHIVER_CLASS = "LS15";

	/**
	 * Error description for a class of a filter which cannot be found.
	 * Parameter1= classname
	 */
	public static final String RK_LS_ERR_FLTR_CLASS_NOT_FOUND = "LS16";

	/**
	 * Error description for a class of an archiver which cannot be found.
	 * Parameter1= classname
	 */
	public static final String RK_LS_ERR_ARCH_CLASS_NOT_FOUND = "LS17";

	/**
	 * Error description for case that a configured class cannot be used to instantiate an object for a filter
	 * Parameter1 = classname of the filter
	 */
	public static final String RK_LS_ERR_CANNOT_CREATE_FLTR = "LS18";
	
	/**
	 * Error description for case that a configured class cannot be used to instantiate an object for a archiver
	 * Parameter1 = classname of the archiver
	 */
	public static final String RK_LS_ERR_CANNOT_CREATE_ARCH = "LS19";
	
	/**
	 * Error description for case that the configuration of a filter failed
	 * Parameter1 = classname of the filter
	 */
	public static final String RK_LS_ERR_FILTER_CONFIG_FAILED = "LS20";
	
	/**
	 * Error description for case that the configuration of a archiver failed
	 * Parameter1 = classname of the archiver
	 */
	public static final String RK_LS_ERR_ARCHIVER_CONFIG_FAILED = "LS21";

}
