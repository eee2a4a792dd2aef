package com.sap.vmc.runtime.info;

/**
 * Read-only view of the application server instance that is processing the request.
 */
public interface ApplicationServerInstance {
	
	/**
	 * returns the application server host name
	 * @return the hostname
	 */
	String getHostname();
	
	/**
	 * returns the instance number 
	 * @return the instance number
	 */
	String getInstanceNumber();
	
	/**
	 * returns the server instance name
	 * @return the server instance name
	 */
	String getInstanceName();
	
	/**
	 * returns the master instance name of the server
	 * @return the server instace name (=corresponding gateway service)
	 */
	String getGatewayServiceName();
	
	/**
	 * returns the OS name (e.g. SunOS)
	 * @return the OS name
	 */
	String getOperatingSystemName();
	
	/**
	 * returns the code page number of the DB system
	 * @return the code page number
	 */
	int getCodepageNumber();
	
	/**
	 * returns the character encoding name for the application servers charset (e.g. C)
	 * @return the character set name of the application server
	 */
	String getCharacterSetName();
	
	/**
	 * returns the encoding name of the application servers (e.g. utf8)
	 * @return the encoding name
	 */
	String getEncodingName();

}
