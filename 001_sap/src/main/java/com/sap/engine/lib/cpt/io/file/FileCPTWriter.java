package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTMetadataWriter;
import com.sap.engine.lib.cpt.CPTMetric;
import com.sap.engine.lib.cpt.CPTRecord;
import com.sap.engine.lib.cpt.CPTWriter;
import com.sap.engine.lib.cpt.config.CPTIDAllocatorConfig;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class FileCPTWriter extends CPTWriter
{
/**
 * Reference to the configuration.
 */
	private CPTIDAllocatorConfig config;

/**
 * Reference to the cpt metadata writer initiated this context.
 */
	private CPTMetadataWriter meta;
	
/**
 * lock for synchronizing the flushes of the entities.
 */
	private static Object flushLock = new Object();
	
/**
 * metric entities for storing metric data.
 */ 
	private FileMetricEntity metricEntity;
	
/**
 * correlator entities for storing correlator data.
 */
	private FileCorrelatorEntity correlatorEntity;
	
/**
 * record entities for storing record data.
 */
	private FileRecordEntity recordEntity;

/**
 * record-correlator entities for storing record-correlator data.
 */
	private FileRecordCorrelatorEntity recordCorrelatorEntity;
/**
 * local name of the store where data is stored.
 */
	private String store; 

	/**
	 * Shared by all writers, so a correlator is inserted at most once per JVM while it stays
	 * strongly reachable elsewhere; weak keys let collected correlators drop out.
	 */
	private static Map storedCorrelators= Collections.synchronizedMap(new WeakHashMap());
/**
 * Creates the FileCPTWriter.
 * 
 * @param meta      cpt metadata writer used for metadata.
 * 
 * @param store     path where data tables are stored.
 */
	public FileCPTWriter(FileCPTMetadataWriter meta, String store, CPTIDAllocatorConfig config) throws CPTIOException
	{
		super(1);
		this.config = config;
		this.meta = meta;
		this.store = store;
		
		// Non-forced lookup on construction, so the correlator entity is created here as well as
		// the other three.
		createEntities(false);
	}
  
/** 
 * Creates physical entities for the context.
 * 
 * @param force     passed to the file lookup of the metric, record and record-correlator tables; the correlator entity is only created when false.
 */	
	protected void createEntities(boolean force) throws CPTIOException
	{
		try
		{
			metricEntity = new FileMetricEntity
				(CPTFile.getFile(store, "BC_CPT_METRIC", force, true), createRange("BC_CPT_METRIC", config.getMetricAllocRange()));

			// A forced re-creation keeps the existing correlator entity, so correlators already
			// recorded in storedCorrelators stay in one table.
			if (!force)
				correlatorEntity = new FileCorrelatorEntity(CPTFile.getFile(store, FileCorrelatorEntity.TABLE),
					createRange(FileCorrelatorEntity.TABLE, config.getCorrelatorAllocRange()));
			
			recordEntity = new FileRecordEntity
				(CPTFile.getFile(store, FileRecordEntity.TABLE, force, true), createRange(FileRecordEntity.TABLE, config.getRecordAllocRange())); 
				
			recordCorrelatorEntity = new FileRecordCorrelatorEntity
				(CPTFile.getFile(store, "BC_CPT_RECORD_CORR", force, true));		
		}
		catch(IOException ioex)
		{
			throw new CPTIOException("Cannot create file entities", ioex);
		}
		
	}
	  
	protected void storeMetric(CPTRecord r, CPTMetric m) throws CPTIOException
	{
		try
		{
			metricEntity.insert(m);
		}
		catch(IOException sqlex)
		{
			throw new CPTIOException("Cannot store metric", sqlex);
		}
	} 
	  
	protected void storeCorrelator(CPTCorrelator r) throws CPTIOException
	{
		// The check and the insert run under one lock, otherwise two threads could both miss the
		// key and insert the same correlator twice.
		synchronized (storedCorrelators)
		{
			// External correlators are never written; the key goes into the map only after a
			// successful insert, so a failed insert is retried on the next call.
			if (!r.isExternal() && (!storedCorrelators.containsKey(r)))
			{
				try
				{
					correlatorEntity.insert(r);
					storedCorrelators.put(r, null);
				}
				catch(IOException sqlex)
				{
					throw new CPTIOException("Cannot store correlator: " + r.toString(), sqlex);
				}
				catch (CPTIOException cptex)
				{
					throw cptex;
				}
			}
		}
	}
	  
	protected void storeRecord(CPTRecord r) throws CPTIOException
	{
		try
		{				
			recordEntity.insert(r);
		}
		catch(IOException sqlex)
		{
			sqlex.printStackTrace();
			throw new CPTIOException("Cannot store record ", sqlex);
		}
	} 
	  
	protected void storeRecordCorrelator(CPTRecord rec, CPTCorrelator corr) throws CPTIOException
	{
		try
		{
			recordCorrelatorEntity.insert(rec, corr);
		}
		catch(IOException sqlex)
		{
			sqlex.printStackTrace();
			throw new CPTIOException("Cannot store record-correlator relation", sqlex);
		}
	}
	  
	/**
	 * Flushes run under a lock shared by all writers. The correlator entity is not flushed here.
	 */
	protected void commit() throws CPTIOException
	{
		synchronized(flushLock)
		{
			try
			{
				metricEntity.flush();
				recordEntity.flush();
				recordCorrelatorEntity.flush();
			}
			catch(IOException ioex)
			{
				throw new CPTIOException(ioex.getMessage(), ioex);
			}
		}
	}
	 
	/**
	 * No-op: rows already passed to the entities are not undone.
	 */
	protected void rollback()
	{
	}

/**
 * Creates IDRange for id-generation.
 * @param table     name of the table for which the id-range is created.
 * @param alloc_count  allocation range count.
 */
	private IDRange createRange(String table, int alloc_count) throws IOException, CPTIOException
	{
		// IDAllocator.initialize must have run first; otherwise instance() yields null and this
		// throws NullPointerException.
		return IDAllocator.instance().createRange(table, alloc_count);
	}
}
