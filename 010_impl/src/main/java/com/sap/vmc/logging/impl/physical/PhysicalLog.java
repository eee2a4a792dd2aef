package com.sap.vmc.logging.impl.physical;

import com.sap.vmc.logging.impl.config.LocalConfiguration;
import com.sap.vmc.logging.impl.config.PhysicalLogConfiguration;
import com.sap.vmc.logging.impl.logical.Filter;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.pluggable.logical.LogicalLogReader;

import java.io.Serializable;

/**
 * This class represents a physical log and is responsible for processing logged
 * <code>LogMessages</code>. If the <code>LogMessage</code> passes all
 * filters, it is given to this physical log's <code>PhysicalLogWriter</code>,
 * which is identified by an index into the
 * <code>LocalConfiguration's</code> map of log writers.
 * 
 * @see PhysicalLogConfiguration
 * @see LocalConfiguration
 */
public class PhysicalLog implements Serializable
{

	/**
	 * This physical <code>PhysicalLog's</code>- filters
	 * 
	 * @see Filter
	 */
	private Filter[] filters;

	/**
	 * This index identifies a physical log writer in a local config object's
	 * physical log writer map.
	 * 
	 * @see com.sap.vmc.logging.impl.config.LocalConfiguration
	 */
	private int physLogWriterIndex;

	/**
	 * The severity threshold above and equal which the physical logwriter's
	 * flush method is called on calling this physical logs'
	 * <code>writeMessage(..)</code> method.
	 */
	private int flushSeverity;

	/**
	 * indicates whether or not to create index records in the log messages
	 * written to this physical log
	 * 
	 * @see com.sap.vmc.logging.impl.logical.IndexRecord
	 */
	private boolean createIndex;

	/**
	 * The name of the physical log
	 */
	private String name;

	/**
	 * Constructs a <code>PhysicalLog</code> object using the given
	 * <code>PhysicalLogConfiguration</code>.
	 * 
	 * @param physLogConfig
	 *            The configuration to set
	 */
	public PhysicalLog(PhysicalLogConfiguration physLogConfig)
	{
		// The filter array is kept as returned by the configuration, so writeMessage sees whatever
		// that array holds later; a null array makes every writeMessage call fail.
		filters = physLogConfig.getFilters();
		physLogWriterIndex = physLogConfig.getPhysicalLogWriterIndex();
		flushSeverity = physLogConfig.getFlushSeverity();
		createIndex = physLogConfig.isIndexing();
		name = physLogConfig.getName();
	}

	/**
	 * Returns this physical log's name.
	 * 
	 * @return The name of this physical log
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the index of this physical log's associated
	 * <code>PhysicalLogWriter</code>.
	 * 
	 * @return The index of this physical log's associated
	 *         <code>PhysicalLogWriter</code>
	 */
	public int getWriterIndex()
	{
		return physLogWriterIndex;
	}

	/**
	 * Writes a <code>LogMessage</code> using the writer of the given
	 * configuration, after testing it against these filters in the
	 * consecutive order of their appearance in this physical log's
	 * configuration.
	 * 
	 * @param localConfig
	 *            The local configuration supplying the physical log writer
	 * @param msg
	 *            The <code>LogMessage</code> to write
	 * @return true, if the message was accepted by all filters and written to
	 *         the writer associated with this physical log, false else
	 * @throws PhysicalLogException
	 *             if writing or flushing the message fails
	 * @see Filter
	 * @see PhysicalLogWriter
	 * @see LocalConfiguration
	 */
	public boolean writeMessage(LocalConfiguration localConfig, LogMessage msg)
			throws PhysicalLogException
	{
		boolean lastTestResult = true;
		int i = 0;
		boolean logged = false;
		// Filters run in array order and evaluation stops at the first one that rejects, so later
		// filters are never asked; with no filters the message is always accepted.
		while (i < filters.length && (lastTestResult = filters[i].beLogged(msg)))
		{
			i++;
		}
		// This holds the result of the last filter evaluated, which is true only when every filter
		// accepted the message.
		if (lastTestResult)
		{
			if (createIndex)
			{
				// The index is created before the writer is looked up, so it is built even when no
				// writer is registered at the index.
				msg.createIndex();
			}
			PhysicalLogWriter writer = localConfig
					.getPhysicalLogWriter(physLogWriterIndex);
			// A missing writer at this index is not an error; the message is dropped and false is
			// returned.
			if (writer != null)
			{
				// Locking on the writer serializes all physical logs sharing the same writer
				// index, so a write and its flush are never interleaved with another message.
				synchronized (writer)
				{
					writer.writeMessage(msg);
					logged = true;
					// The threshold is inclusive: with flushSeverity 100, a message of severity
					// 100 is flushed and one of 99 is not.
					if (msg.getSeverity() >= flushSeverity)
					{
						writer.flush();
					}
				}
			}
		}
		return logged;
	}

	/**
	 * Returns a new <code>LogicalLogReader</code> built for this physical
	 * log.
	 * 
	 * @return A new <code>LogicalLogReader</code> for this physical log
	 */
	public LogicalLogReader getLogReader()
	{
		return new LogicalLogReader(physLogWriterIndex);
	}
}
