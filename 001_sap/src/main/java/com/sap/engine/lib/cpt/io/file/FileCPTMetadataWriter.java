package com.sap.engine.lib.cpt.io.file;

import com.sap.engine.lib.cpt.CPTAction;
import com.sap.engine.lib.cpt.CPTCorrelatorDefinition;
import com.sap.engine.lib.cpt.CPTIOException;
import com.sap.engine.lib.cpt.CPTMetadataWriter;
import com.sap.engine.lib.cpt.CPTMetricDefinition;
import com.sap.engine.lib.cpt.CPTModule;
import com.sap.engine.lib.cpt.CPTObject;
import com.sap.engine.lib.cpt.CPTProvider;
import com.sap.engine.lib.cpt.CPTThread;
import com.sap.engine.lib.cpt.config.CPTIDAllocatorConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes the metadata of a file store into its tables. What the tables
 * already hold (by name) keeps its ID, so a store that is opened again does
 * not repeat its metadata.
 */
public class FileCPTMetadataWriter extends CPTMetadataWriter
{
	private final FileProviderEntity providers;
	private final FileModuleEntity modules;
	private final FileActionEntity actions;
	private final FileMetricDefEntity metricDefs;
	private final FileCorrelatorDefEntity correlatorDefs;
	private final FileThreadEntity threads;

	/** IDs of the stored objects, by key */
	private final Map known = new HashMap();

	public FileCPTMetadataWriter(String store, CPTIDAllocatorConfig config) throws CPTIOException
	{
		try
		{
			IDAllocator alloc = IDAllocator.instance();
			// Every table's range has the size of the metric allocation range.
			int count = config.getMetricAllocRange();
			providers = new FileProviderEntity(CPTFile.getFile(store, FileProviderEntity.TABLE),
				alloc.createRange(FileProviderEntity.TABLE, count));
			modules = new FileModuleEntity(CPTFile.getFile(store, FileModuleEntity.TABLE),
				alloc.createRange(FileModuleEntity.TABLE, count));
			// Modules must exist before actions, which are given the module entity.
			actions = new FileActionEntity(CPTFile.getFile(store, FileActionEntity.TABLE), modules,
				alloc.createRange(FileActionEntity.TABLE, count));
			metricDefs = new FileMetricDefEntity(CPTFile.getFile(store, FileMetricDefEntity.TABLE),
				alloc.createRange(FileMetricDefEntity.TABLE, count));
			correlatorDefs = new FileCorrelatorDefEntity(CPTFile.getFile(store, FileCorrelatorDefEntity.TABLE), null);
			threads = new FileThreadEntity(CPTFile.getFile(store, FileThreadEntity.TABLE),
				alloc.createRange(FileThreadEntity.TABLE, count));

			// Loads the rows already written; a later row with the same key replaces an earlier
			// one in the map.
			List all = new ArrayList();
			providers.selectAll(all);
			for (Iterator i = all.iterator(); i.hasNext();)
			{
				CPTProvider p = (CPTProvider)i.next();
				known.put("P/" + p.getName(), p);
			}
			all.clear();
			modules.selectAll(all);
			for (Iterator i = all.iterator(); i.hasNext();)
			{
				CPTModule m = (CPTModule)i.next();
				known.put("M/" + m.getTraceName(), m);
			}
			all.clear();
			actions.selectAll(all);
			for (Iterator i = all.iterator(); i.hasNext();)
			{
				CPTAction a = (CPTAction)i.next();
				// The action key holds the module ID, so one trace name in two modules gives two
				// actions.
				known.put("A/" + a.getModule().getID() + "/" + a.getTraceName(), a);
			}
			all.clear();
			metricDefs.selectAll(all);
			for (Iterator i = all.iterator(); i.hasNext();)
			{
				CPTMetricDefinition d = (CPTMetricDefinition)i.next();
				known.put("D/" + d.getName(), d);
			}
			all.clear();
			correlatorDefs.selectAll(all);
			for (Iterator i = all.iterator(); i.hasNext();)
			{
				known.put("C/" + ((CPTCorrelatorDefinition)i.next()).getType(), Boolean.TRUE);
			}
			all.clear();
			threads.selectAll(all);
			for (Iterator i = all.iterator(); i.hasNext();)
			{
				CPTThread t = (CPTThread)i.next();
				known.put("T/" + t.getName(), t);
			}
		}
		catch(IOException ioex)
		{
			throw new CPTIOException("Cannot open the metadata tables of " + store, ioex);
		}
	}

	public void storeProvider(CPTProvider provider) throws CPTIOException
	{
		store(providers, "P/" + provider.getName(), provider);
	}

	public void storeModule(CPTModule module) throws CPTIOException
	{
		store(modules, "M/" + module.getTraceName(), module);
	}

	public void storeAction(CPTAction action) throws CPTIOException
	{
		store(actions, "A/" + action.getModule().getID() + "/" + action.getTraceName(), action);
	}

	public void storeMetricDefinition(CPTMetricDefinition definition) throws CPTIOException
	{
		store(metricDefs, "D/" + definition.getName(), definition);
	}

	public void storeThread(CPTThread thread) throws CPTIOException
	{
		store(threads, "T/" + thread.getName(), thread);
	}

	/**
	 * Writes each correlator type once; the key is recorded only after a successful insert, so a
	 * failed insert is tried again next time.
	 */
	public synchronized void storeCorrelatorDefinition(CPTCorrelatorDefinition definition) throws CPTIOException
	{
		String key = "C/" + definition.getType();
		if (known.containsKey(key))
			return;
		try
		{
			correlatorDefs.insert(definition);
		}
		catch(IOException ioex)
		{
			throw new CPTIOException("Cannot store correlator definition " + definition.getName(), ioex);
		}
		known.put(key, Boolean.TRUE);
	}

	/**
	 * A known key gives obj the stored ID and writes nothing. Synchronized so two threads with one
	 * key insert a single row; a failed insert leaves the key unknown.
	 */
	private synchronized void store(FileEntity entity, String key, CPTObject obj) throws CPTIOException
	{
		CPTObject stored = (CPTObject)known.get(key);
		if (stored != null)
		{
			obj.setID(stored.getID());
			return;
		}
		try
		{
			entity.insert(obj);
		}
		catch(IOException ioex)
		{
			throw new CPTIOException("Cannot store " + key, ioex);
		}
		known.put(key, obj);
	}

	/**
	 * The metadata tables write each row at once, so there is nothing left to write.
	 */
	public void commit() throws CPTIOException
	{
	}
}
