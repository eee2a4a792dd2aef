/*
 * Describes where a physical log can be read from: the destination, the index destination, the
 * reader class name and an optional formatter configuration. getLogReader builds a
 * PhysicalLogReader from these by reflection and configures it with this object. It then caches
 * the reader in a SharedTransientReference, so later calls reuse it until that reference yields
 * null. The copy constructor shares the cached reference and the formatter configuration with its
 * source.
 */
package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.core.sharing.SharedTransientReference;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.physical.PhysicalLogReader;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.io.Serializable;

public class PhysicalLogReaderConfiguration implements ResourceKeys, Serializable {
	/**
	 * Name of the {@link com.sap.vmc.logging.impl.physical.PhysicalLogReader} implementation class.
	 */
	private String className;
	/**
	 * The destination description property value. Interpretation depends on the value of
	 * <code>className</code>.
	 */
	private String destinationDescription;
	
	/**
	 * The destination description for the index file. Interpretation depends on the value of
	 * <code>className</code>.
	 */
	private String indexDestinationDescription;
	
	/**
	 * Index of the log.
	 */
	private int index;
	
	/**
	 * Reader cache. A null reference, or one whose get returns null, makes getLogReader build a
	 * new reader.
	 */
	private SharedTransientReference logReader;
	private FormatterConfiguration formatterConfiguration;
	
	public PhysicalLogReaderConfiguration(String destination, String indexDestination, String className) {
		this(destination, indexDestination, className, null);
	}
	
	public PhysicalLogReaderConfiguration(String destination, String indexDestination, String className, FormatterConfiguration formatterConfig) {
		this.destinationDescription = destination;
		this.indexDestinationDescription = indexDestination;
		this.className = className;
		this.formatterConfiguration = formatterConfig;
	}
	
	/**
	 * Also copies index and the reader cache, which the other constructors leave at their default
	 * values.
	 */
	public PhysicalLogReaderConfiguration(PhysicalLogReaderConfiguration config) {
		this.className = config.className;
		this.destinationDescription = config.destinationDescription;
		this.indexDestinationDescription = config.indexDestinationDescription;
		this.index = config.index;
		this.logReader = config.logReader;
		this.formatterConfiguration = config.formatterConfiguration;
	}
	public String getDestinationDescription() {
		return destinationDescription;
	}
	
	public String getIndexDestinationDescription() {
		return indexDestinationDescription;
	}

	public String getPhysicalLogReaderClassName() {
		return className;
	}
	
	/**
	 * Returns the cached log reader, or creates and configures a new one.
	 */
	public PhysicalLogReader getLogReader() {
		if (logReader != null) {
			// If get returns null, the reader is rebuilt below.
			Object transientReader = logReader.get();
			if (transientReader != null) {
				return (PhysicalLogReader) transientReader;
			}
		}
		PhysicalLogReader result = null;
		try {
			Class clazz = Class.forName(className);
			Object instance = clazz.newInstance();
			if (!(instance instanceof PhysicalLogReader)) {
				LoggingService.getInstance().log(500, "LS02", Args.set(className), null);
				return null;
			}
			result = (PhysicalLogReader) instance;
			// The reader is configured before it is cached, so a WrongConfigException from
			// configure leaves the old cache untouched and the method returns null.
			result.configure(this);
			// There is no lock here: two callers that both miss the cache each build a reader, and
			// the later assignment replaces the earlier one.
			logReader = SharedTransientReference.newInstance(result);
			return result;
		} catch (ClassNotFoundException nex) {
			LoggingService.getInstance().log(500, "LS03", Args.set(className), nex);
			return null;
		} catch (IllegalAccessException aex) {
			LoggingService.getInstance().log(500, "LS04", Args.set(className), aex);
			return null;
		} catch (InstantiationException iex) {
			LoggingService.getInstance().log(500, "LS04", Args.set(className), iex);
			return null;
		} catch (WrongConfigException cex) {
			// Each failure is logged with the class name and returns null, so callers must handle
			// a null reader.
			LoggingService.getInstance().log(500, "LS05", Args.set(className), cex);
			return null;
		}
	}
	
	public void setFormatterConfig(FormatterConfiguration formatterConfig) {
		this.formatterConfiguration = formatterConfig;
	}
	
	public FormatterConfiguration getFormatterConfig() {
		return formatterConfiguration;
	}
	
	@Override
	public String toString() {
		// Only the two destinations appear in the text, for example
		// PhysicalLogReaderConfiguration:[a|b].
		StringBuffer result = new StringBuffer("PhysicalLogReaderConfiguration:[");
		result.append(destinationDescription + "|");
		result.append(indexDestinationDescription + "]");
		return result.toString();
	}
}
