package com.sap.vmc.logging.impl.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.config.PhysicalLogArchiverConfiguration;
import com.sap.vmc.logging.impl.config.PhysicalLogReaderConfiguration;

import java.io.Serializable;

/**
 * This interface reacts on a switch of the current log destination
 * and archives all information as requested.
 */

public interface PhysicalLogArchiver extends Serializable
{
	/**
	 * Configures the archiver with all relevant parameters to access the log archive.
	 * @param configuration 
	 * 	a <code>PhysicalLogArchiverConfiguration</code> configuration object supplying all necessary information
	 * 	to configure the archiver instance
	 * @throws WrongConfigException
	 * 	if the configuration fails
	 */
	public void configure (PhysicalLogArchiverConfiguration configuration) 
			throws WrongConfigException;
			
			
	/** 
	 * This method archives the log from the given log dest.
	 * 
	 * @param currentDestName the name of the log of which we want to archive
	 * @param nextDestName 	  the name of the new log destination
	 * @throws PhysicalLogException if the log archiving was not possible
	 */
	public void archive ( String currentDestName, String nextDestName) throws PhysicalLogException;

	/** 
	 * This method archives the logs from the given log dests.
	 * 
	 * @param currentDestNames - the names of the logs of which we want to archive
	 * @param nextDestNames - the names of the new log destinations
	 * @throws PhysicalLogException if the log archiving was not possible
	 */
	public void archive ( String[] currentDestNames, String[] nextDestNames ) 
			throws PhysicalLogException;
	/** 
	 * This method archives the log of the given destination and switches to the new one.
	 * 
	 * @param destId
	 * 		destination id of the log dest to switch
	 *  
	 * @param currentDestName 
	 * 		name of the current log destination
	 * 
	 * @param newDestId
	 * 		destination id of the new log to switch to
	 *  
	 * @param nextDestName 
	 * 		name of the new log destination
	 * 
	 * @return
	 * 		a <code>PhysicalLogReaderConfiguration</code> for the archived log
	 * 
	 * @throws PhysicalLogException if the log switching was not possible
	 */
	public PhysicalLogReaderConfiguration archive ( String destId, String currentDestName, 
												  String newDestId, String nextDestName) 
			throws PhysicalLogException;
	
	
}
