package com.sap.vmc.remserver;

/**
 * Defines the resource keys used within the com.sap.vmc.remserver package 
 *
 */
public interface ResourceKeys {

	/** The name of the resource bundle */
	String RESOURCE_BUNDLE_NAME = "SVMCRT_RFC_CONTAINER";
	
	/** Execution of a remote function module failed */
	int RK_EXECUTION_FAILED = 1;
	
	/** Repository cannot be found */
	int RK_NO_RFM_REPOSITORY = 2;
		
	/** Java Connector has been terminated */
	int RK_JCO_DIED = 3;
	
	/** RFC Container is not operational */
	int RK_JCO_PROBABLY_NOT_OPERATIONAL = 4;
	
	/** RFC server started */
	int RK_JCO_STARTED_INFO = 5;
	
	/** File does not exist */
	int RK_FILE_NOT_FOUND = 6;
	
	/** File cannot be read */
	int RK_FILE_NOT_READABLE = 7;
	
	/** Registration of a listener for an event failed */
	int RK_TEVT_REGISTER_EVENT = 8;
	
	/** Handling of an event failed */
	int RK_TEVT_HANDLE_EVENT = 9;
	
	/** No function module handler was found for a request */
	int RK_NO_FUNCTION_MODULE_HANDLER_FOUND = 10;
}
