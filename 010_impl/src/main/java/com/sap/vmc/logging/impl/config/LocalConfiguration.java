/*
 * Builds the per-instance runtime side of a SharedConfiguration. The constructor creates one
 * PhysicalLogWriter per writer configuration by reflection, and logical log name objects are
 * handed out on request. A writer that fails to load is logged and its slot is left null, so index
 * lookups and flushAll must tolerate gaps. Separately, a static map shared by all instances counts
 * logged entries per category or location name, and every access to it holds that map's lock.
 */
package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Category;
import com.sap.vmc.logging.Location;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.logical.LogicalLogName;
import com.sap.vmc.logging.impl.physical.PhysicalLogException;
import com.sap.vmc.logging.impl.physical.PhysicalLogWriter;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LocalConfiguration implements ResourceKeys {
	private SharedConfiguration shConfig;
	/**
	 * List of physical log writers. 
	 */
	private PhysicalLogWriter[] physicalLogWriters;
	/**
	 * Map of logical log names, keyed by name.
	 */
	private Map logicalLogNames;

	private static Map loggedCountMap = new HashMap();

	private static class CounterHolder {
		/**
		 * Starts at 1 because a holder is created only by the first increase for a name.
		 */
		int counter = 1;
	}

	public static void increaseLoggedCount(String lcName) {
		synchronized (loggedCountMap) {
			CounterHolder cnt = (CounterHolder) loggedCountMap.get(lcName);
			if (cnt == null) {
				loggedCountMap.put(lcName, new CounterHolder());
			} else {
				cnt.counter++;
			}
		}
	}
	
	public static int getLoggedCount(String lcName) {
		synchronized (loggedCountMap) {
			CounterHolder cnt = (CounterHolder) loggedCountMap.get(lcName);
			// A name that was never increased, or has been reset, reports 0.
			return (cnt == null) ? 0 : cnt.counter;
		}
	}
	
	public static void resetLoggedCount(String lcName) {
		synchronized (loggedCountMap) {
			loggedCountMap.remove(lcName);
		}
	}
	
	public static void resetLoggedCountAll(String lcName) {
		// Removes counts by prefix, but only among names of the same kind as lcName. If lcName is
		// a valid category name, only category keys starting with it are removed. Otherwise, only
		// valid location names starting with it are removed.
		boolean isCategory = Category.isValidName(lcName);
		synchronized (loggedCountMap) {
			Iterator it = loggedCountMap.keySet().iterator();
			while (it.hasNext()) {
				String name = (String) it.next();
				if (isCategory 
					? Category.isValidName(name) && name.startsWith(lcName) 
					: Location.isValidName(name) && name.startsWith(lcName)) {
					// Removing through the iterator keeps the walk over the key set valid while
					// entries are deleted.
					it.remove();
				}
			}
		}
	}

	public LocalConfiguration(SharedConfiguration shConfig) throws WrongConfigException {
		super();
		this.shConfig = shConfig;
		// The array is sized before generateLocalConfiguration fills it, so its length matches the
		// shared writer count.
		physicalLogWriters = new PhysicalLogWriter[shConfig.getPhysicalLogWriterCount()];
		logicalLogNames = new HashMap();
		generateLocalConfiguration();
	}

	public SharedConfiguration getSharedConfiguration() {
		return shConfig;
	}

	public PhysicalLogWriter getPhysicalLogWriter(int index) {
		// Returns null for an out-of-range index and also for a slot whose writer failed to load.
		return (index < 0 || index >= physicalLogWriters.length) ? null : physicalLogWriters[index];
	}

	public synchronized LogicalLogName getLogicalLogNameObj(String name) {
		LogicalLogName ln = (LogicalLogName) logicalLogNames.get(name);
		if (ln == null) {
			// Nothing is put into the map here; the map itself is handed to the new
			// LogicalLogName. The method lock serializes lookups on this instance.
			ln = new LogicalLogName(name, logicalLogNames);
		}
		return ln;
	}

	public void flushAll() {
		for (int i = 0; i < physicalLogWriters.length; i++) {
			// writers that failed to be created are null
			if (physicalLogWriters[i] == null) {
				continue;
			}
			try {
				physicalLogWriters[i].flush();
			} catch (PhysicalLogException pex) {
				// A failing flush is logged with the writer's destination, and the loop goes on to
				// the remaining writers.
				LoggingService.getInstance().log(
					500, 
					"EX22", 
					Args.set(physicalLogWriters[i].getDestinationDescription()), 
					pex);
			}
		}
	}

	protected String[] getLogNames() {
		String[] result = new String[logicalLogNames.size()];
		result = (String[]) (String[]) logicalLogNames.keySet().toArray(result);
		return result;
	}

	private void generateLocalConfiguration() throws WrongConfigException {
		for (int i = shConfig.getPhysicalLogWriterCount() - 1; i >= 0; i--) {
			// Slot i always receives the writer built from shared writer configuration i.
			physicalLogWriters[i] = generatePhysicalLogWriter(shConfig.getPhysicalLogWriterConfiguration(i));
		}
	}

	private PhysicalLogWriter generatePhysicalLogWriter(PhysicalLogWriterConfiguration physLWConfig) {
		String className = physLWConfig.getPhysicalLogWriterClassName();
		try {
			Class clazz = Class.forName(className);
			Object instance = clazz.newInstance();
			// A class that loads but does not implement PhysicalLogWriter is rejected, and its
			// slot stays null.
			if (!(instance instanceof PhysicalLogWriter)) {
				LoggingService.getInstance().log(500, "LS02", Args.set(className), null);
				return null;
			}
			((PhysicalLogWriter) instance).configure(physLWConfig);
			return (PhysicalLogWriter) instance;
		} catch (ClassNotFoundException nex) {
			LoggingService.getInstance().log(500, "LS03", Args.set(className), nex);
			// Each failure path logs the class name and returns null instead of throwing, so a
			// single bad writer does not stop the others from being built.
			return null;
		} catch (IllegalAccessException aex) {
			LoggingService.getInstance().log(500, "LS04", Args.set(className), aex);
			return null;
		} catch (InstantiationException iex) {
			LoggingService.getInstance().log(500, "LS04", Args.set(className), iex);
			return null;
		} catch (WrongConfigException cex) {
			LoggingService.getInstance().log(500, "LS05", Args.set(className), cex);
			return null;
		}
	}
}
