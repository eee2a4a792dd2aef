package com.sap.vmc.runtime.info;

/**
 * Identifies the user attached to the current context and the client they logged on to.
 */
public interface Logon {
	/**
	 * returns the users username
	 */
	String getUsername();
	
	/**
	 * returns the connected ABAP client number
	 */
	String getClient();
	
	/**
	 * @return a configured LocaleSettings object
	 */
	LocaleSettings getLocaleSettings();
}
