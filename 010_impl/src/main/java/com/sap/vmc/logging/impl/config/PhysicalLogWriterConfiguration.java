package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.physical.PhysicalLogArchiver;
import com.sap.vmc.logging.impl.physical.text.Formatter;
import com.sap.vmc.logging.impl.service.LoggingService;

public class PhysicalLogWriterConfiguration extends AbstractSharedElementConfiguration implements ResourceKeys {
	/**
	 * Name of the formatter configuration to format log records into text.
	 */
	private String formatterName;

	/**
	 * Name of the archiver configuration (optional).
	 */
	private String archiverName;

	/**
	 * the Name of the {@link com.sap.vmc.logging.impl.physical.PhysicalLogWriter}
	 * implementation class
	 */
	private String className;

	/**
	 * The destination description property value. Interpretation depends on the value of
	 * <code>className</code>.
	 */
	private String destinationDescription;

	/**
	 * Encoding used for physical log files.
	 */
	private String encoding;

	/**
	 * Index of this log writer.
	 */
	private int index;

	/**
	 * Maximum size of the file
	 */
	private long maxSize;

	/**
	 * Append to file by default
	 */
	private boolean appendOnStartup;
	
	/**
	 * Enable/disable indexing for this log.
	 */
	private boolean createIndex;
	

	/**
	 * Formatter, Destination, Encoding and Classname are required. Archiver, MaxSize, Indexing and
	 * Append are optional, with the defaults null, 0 and false.
	 */
	public PhysicalLogWriterConfiguration(SharedConfiguration shConfig, String name, int index, ConfigNode cn)
		throws WrongConfigException {
		super(shConfig, name);

		this.index = index;
		try {
			ConfigNode attr = cn.getChildNode("Formatter");
			formatterName = attr.getString();
			attr = cn.getChildNode("Archiver");
            if (attr != null) {
                archiverName = attr.getString();
            } else {
                archiverName = null;
            }
			attr = cn.getChildNode("Destination");
			// A missing Destination value becomes "" rather than null, so it passes the required
			// check only if the node itself exists.
			destinationDescription = attr.getString("");
			attr = cn.getChildNode("Encoding");
			encoding = attr.getString();
			attr = cn.getChildNode("MaxSize");
			if (attr != null) {
				maxSize = attr.getLong();
			} else {
				maxSize = 0;
			}
			attr = cn.getChildNode("Indexing");
			if (attr != null) {
			    createIndex = attr.getBoolean();
			} else {
			    createIndex = false;
			}
			attr = cn.getChildNode("Append");
			if (attr != null) {
				appendOnStartup = attr.getBoolean();
			} else {
				appendOnStartup = false;
			}
			attr = cn.getChildNode("Classname");
			className = attr.getString();
			if (formatterName == null
				|| destinationDescription == null
				|| encoding == null
				|| className == null) {
				throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX18"));
			}
		} catch (NullPointerException nex) {
			throw new WrongConfigException(LoggingService.getInstance().getServiceResource("EX18"));
		}
	}

	public String getDestinationDescription() {
		return destinationDescription;
	}

	/**
	 * The formatter is looked up by name at each call rather than being stored.
	 */
	public Formatter getFormatter() {
		return getSharedConfiguration().getFormatter(formatterName);
	}

	public PhysicalLogArchiver getArchiver() {
	    return getSharedConfiguration().getArchiver(archiverName);
	}
	
	public String getPhysicalLogWriterClassName() {
		return className;
	}

	public int getLogWriterIndex() {
		return index;
	}

	public String getEncodingName() {
		return encoding;
	}

	/**
	 * The maximum size
	 */
	public long getMaxSize() {
		return maxSize;
	}

	/**
	 * Enable/disable indexing for this log.
	 */
	public boolean isIndexing() {
		return createIndex;
	}
	
	/**
	 * Returns whether writing appends to an existing file on startup.
	 */
	public boolean isAppendOnStartup() {
		return appendOnStartup;
	}

}
