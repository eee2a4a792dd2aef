package com.sap.vmc.runtime.info;

import java.util.Properties;

/**
 * Application and execution type constants share the values 0x0100 and 0x0200, so a value is only
 * meaningful next to the getter that returned it.
 */
public interface ApplicationExecution {
	
	/**
	 * unknown type
	 */
	int APPL_TYPE_UNKNOWN = 0xFF00;

	
	/**
	 * Java servlet
	 */
	int APPL_TYPE_SERVLET = 0x0100;

	/**
	 * Java rfc server
	 */
	int APPL_TYPE_RFC     = 0x0200;

	
	/**
	 * executed in foreground (dialog mode)
	 */
	int EXEC_TYPE_FOREGROUND = 0x0100;
	
	/**
	 * background/asyncronous execution (rfc server or timed job)
	 */
	int EXEC_TYPE_BACKGROUND = 0x0200;
	
	
	
	/**
	 * Returns the application type (servlet, rfc server a.s.o.)
	 * 
	 * @return the application type
	 */	
	int getApplicationType();

	
	/**
	 * Returns the application name (servlet name, RPC name)
	 * @return the name of the executed application
	 */
	String getApplicationName();
	
	/**
	 * Returns the application type (foreground = 0x0100, background = 0x0200)
	 * @return the type of execution
	 */	
	int getExecutionType();

	/**
	 * @return the properties given by the execution instance to identify the caller and execution context
	 */
	Properties getCallerInformation();
}
