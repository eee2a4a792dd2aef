package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTMetadataWriter;
import com.sap.engine.lib.cpt.CPTStorageHandler;
import com.sap.engine.lib.cpt.CPTWriter;
import com.sap.engine.lib.cpt.config.CPTStorageConfig;

import java.io.File;
import java.io.IOException;

/**
 * A store of table files in the directory that the storage property
 * "storage" names.
 */
public class FileStorageHandler extends CPTStorageHandler
{
	private CPTStorageConfig config;
	private FileCPTMetadataWriter metadataWriter;
	private FileCPTWriter writer;

	public void init(CPTStorageConfig config) throws CPTException
	{
		// Missing properties or a missing "storage" property both end in a CPTException.
		String dir = config.getProperties() == null ? null : config.getProperties().getProperty("storage");
		if (dir == null)
			throw new CPTException("The file store " + config.getName() + " has no property \"storage\"");
		// Creates missing parent directories too; an existing directory is left as it is.
		new File(dir).mkdirs();
		this.config = config;
		try
		{
			// Must run before the metadata writer, whose constructor calls IDAllocator.instance().
			IDAllocator.initialize(dir, 1);
		}
		catch(IOException ioex)
		{
			throw new CPTIOException("Cannot open the ID allocation of " + dir, ioex);
		}
		metadataWriter = new FileCPTMetadataWriter(dir, config);
		// The data writer is given the metadata writer, so it is created second.
		writer = new FileCPTWriter(metadataWriter, dir, config);
	}

	public CPTMetadataWriter getMetadataWriter()
	{
		return metadataWriter;
	}

	public CPTWriter getWriter()
	{
		return writer;
	}

	/**
	 * Record IDs come from the same range as those of the record table.
	 */
	public int nextRecordID() throws CPTIOException
	{
		try
		{
			// Each call asks for a range of the record table, sized by the record allocation
			// range, and takes its next ID.
			return IDAllocator.instance().createRange(FileRecordEntity.TABLE, config.getRecordAllocRange()).next();
		}
		catch(IOException ioex)
		{
			throw new CPTIOException("Cannot allocate a record ID", ioex);
		}
	}
}
