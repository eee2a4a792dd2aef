package com.sap.vmc.runtime.info;

import java.util.Properties;

/**
 * Described values that are not available may come back empty, so callers should check before
 * using them in a JDBC URL.
 */
public interface DatabaseSystem {
	
	/**
	 * returns the host of the connected database (or zero if not available)
	 * @return jdbc connect hint
	 */	
	String getHostname();
	
	/**
	 * returns the used application server persistance system type (i.e. MAXDB, Informix, ORACLE, etc.)
	 * @return the system type
	 */	
	String getSystemType();
	
	/**
	 * returns the release of the used database server (or zero if not available)
	 * @return the release
	 */
	String getRelease();
	
	/**
	 * returns the all known connect informations to get a JDBC connection
	 * @return the prefilled properties that the DB suggests for JDBC.
	 */
	Properties getDatabaseConnectionProperties();
	
}
