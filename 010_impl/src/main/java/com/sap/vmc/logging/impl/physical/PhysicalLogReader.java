package com.sap.vmc.logging.impl.physical;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.LogRecord;
import com.sap.vmc.logging.impl.config.PhysicalLogReaderConfiguration;
import com.sap.vmc.logging.impl.logical.IndexRecord;
import com.sap.vmc.logging.impl.pluggable.physical.IndexRecordsSet;

import java.util.List;

/**
 * This interface forces the implementation of <code>LogReader</code>
 * capabilities on <code>PhysicalReaders</code> provided via the pluggable
 * infrastructure.
 * 
 * @see PhysicalLog
 * @see com.sap.vmc.logging.impl.logical.IndexRecord
 */
public interface PhysicalLogReader
{

	/**
	 * This method configures the <code>PhysicalLogReader</code> implementation
	 * depending on the given configuration object
	 * 
	 * @param configuration - the configuration of the physical log to read
	 * @throws WrongConfigException - if the configuration is not correct
	 */
	public void configure(PhysicalLogReaderConfiguration configuration)
			throws WrongConfigException;

	/**
	 * returns the <code>LogRecord</code> according to the given indexRecord
	 * 
	 * @param indexRecord -
	 *            the indexRecord of the resp. message
	 * @throws PhysicalLogException -
	 *             if an error occurred while accessing the message
	 * @return the <code>LogRecord</code> corresponding to the
	 *         <code>IndexRecord</code>
	 */
	public LogRecord getMessage(IndexRecord indexRecord)
			throws PhysicalLogException;

	/**
	 * returns the <code>IndexRecordsSet</code> of the full logging scope of the
	 * related <code>PhysicalLog</code>
	 * 
	 * @return the <code>IndexRecordsSet</code> of the full logging scope
	 */
	public IndexRecordsSet getIndexRecords();

	/**
	 * reads all IndexRecords within the physical log that have the same componentPath-
	 * entry like one of the given paths in list. Returns the list of IndexRecords in  
	 * an  <code>IndexRecordsSet</code>.
	 * 
	 * @param componentPaths the component paths to match
	 * @return <code>IndexRecordsSet</code> that contains all matching <code>IndexRecords</code>
	 * @see IndexRecordsSet
	 */
	public IndexRecordsSet getIndexRecords(List componentPaths);	
	
}
