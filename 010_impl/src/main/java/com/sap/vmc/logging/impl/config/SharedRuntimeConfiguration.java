package com.sap.vmc.logging.impl.config;

import com.sap.vmc.core.monitor.vm.VmTrace;
import com.sap.vmc.logging.LogController;
import com.sap.vmc.logging.impl.logical.LogNameString;
import com.sap.vmc.logging.impl.logical.LogicalLogName;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Holds the severity settings of the log controllers and the physical log
 * reader configurations, and propagates severity settings along the
 * hierarchy of the log controllers (see also
 * {@link #getEffectiveSeverity(LogNameString)}).
 * While a staging {@link LocalConfiguration} is set (see also
 * {@link #stagingLocalConfig}), it is used instead of the one of the
 * {@link LoggingService}.
 * 
 */
public class SharedRuntimeConfiguration implements Serializable {
	/**
	 * Marker for not set severity:
	 *  - for minimum/maximum severity it means that the severity setting
	 *    is taken from the parent in the log controller hierarchy
	 *  - for initial severity it means that there is no initial severity
	 *    setting (in the corresponding {@link LogicalLogConfiguration}).
	 */
	public static final int SEVERITY_NOT_SET = -1;
	
	/**
	 * The default severity level for root log controllers with no specific
	 * severity configuration.
	 */
	public static final int DEFAULT_ROOT_SEVERITY = 500;

	/**
	 * Every {@link #severitySettings} entry is an instance of this type. 
	 */
	private static class SeveritySetting implements Serializable {
		
		/**
		 * Log name of the log controller that owns this severity setting.
		 * Descendants without own settings share the setting instance of
		 * their owner.
		 */
		LogNameString owner;

		/**
		 * The value of the minimum severity for this log.
		 * 
		 * @see #getMinSeverity(LogNameString)
		 */
		int min;

		/**
		 * The value of the maximum severity for this log.
		 * 
		 * @see #getMaxSeverity(LogNameString)
		 */
		int max;
		
		/**
		 * Indicates whether the VM trace level is taken into account when
		 * evaluating the effective severity.
		 */
		boolean useKernelTraceLevel;

		/**
		 * Initial severity for this log.
		 * 
		 * @see #setEffectiveSeverity(LogNameString, int)
		 */
		int initialSeverity;

		/**
		 * Indicates whether this instance describes a configured log
		 * controller ("true") or a descendant of such a configured log
		 * controller ("false").
		 */
		boolean isConfiguredLogController;

		/**
		 * Constructor for a severity setting without own severity values.
		 * 
		 * @param owner
		 */
		SeveritySetting(LogNameString owner) {
			this.owner = owner;
			min = SEVERITY_NOT_SET;
			max = SEVERITY_NOT_SET;
			initialSeverity = SEVERITY_NOT_SET;
			isConfiguredLogController = false;
			useKernelTraceLevel = false;
		}

		/**
		 * Constructor copying an existing severity setting except the owner.
		 * 
		 * @param owner
		 * @param settingToCopy
		 *        Keeps the settings, which will be copied.
		 */
		SeveritySetting(LogNameString owner, SeveritySetting settingToCopy) {
			this.owner = owner;
			min = settingToCopy.min;
			max = settingToCopy.max;
			useKernelTraceLevel = settingToCopy.useKernelTraceLevel;
			// initialSeverity is not copied and keeps the Java default 0, so a copied setting
			// never carries the initial severity of its source.
			isConfiguredLogController = false;
		}

		/**
		 * @return String representation.
		 */
		public String toString() {
			return "SeveritySetting:["+min+".."+max+"|"+owner+"]";
		}
	}

	/**
	 * Contains severity settings plus the owner information for the log
	 * controllers, keyed by log controller name.
	 */
	private HashMap severitySettings;

	/**
	 * Contains the physical log reader configurations. The keys are the
	 * users' GUIDs while the values are the corresponding configurations.
	 */
	private HashMap readerConfigs;

	/**
	 * Contains the physical log IDs as keys and the values are lists of
	 * their users' GUIDs.
	 */
	private HashMap logsGUIDs;

	/**
	 * A staging {@link LocalConfiguration} instance used during the
	 * construction. When it is not set, the local configuration of the
	 * {@link LoggingService} is used.
	 */
	private transient LocalConfiguration stagingLocalConfig;

	/**
	 * Indicates whether there are new severity settings and/or new physical
	 * log reader configurations. This flag is set as true by the modifier
	 * methods and the getter {@link #hasChanged()} returns it. So a caller
	 * can use it to determine whether changes in this instance have occurred
	 * since the last call of {@link #clearChangeFlag()}.
	 */
	private boolean hasChanged;
	
	/** The lastly set version of the corresponding shared configuration. */
	private long version;

	/**
	 * Creates the severity settings for the root log controllers and for
	 * the configured logical log controllers.
	 * 
	 * @param shConfig
	 *        The shared configuration from which this instance will learn.
	 * @param forLocalConfig
	 *        The local configuration used during the construction.
	 */
	public SharedRuntimeConfiguration(
		final SharedConfiguration shConfig, final LocalConfiguration forLocalConfig) {
		stagingLocalConfig = forLocalConfig;
		severitySettings = new HashMap();
		readerConfigs    = new HashMap();
		logsGUIDs        = new HashMap();
		hasChanged       = true;
		final String[] rootNames = LogController.getRootNames();
		for(int i=0; i<rootNames.length; i++) {
			LogNameString ln = new LogNameString(rootNames[i]);
			// Every root name gets an own setting before any lookup; getSetting climbs to the
			// parent when an entry is missing and needs this entry to stop there.
			severitySettings.put(ln, new SeveritySetting(ln));
			setEffectiveSeverity(ln, DEFAULT_ROOT_SEVERITY);
		}
		LogicalLogConfiguration[] lc = shConfig.getLogicalLogConfigurations();
		for (int i=0; i<lc.length; i++) {
			String name = lc[i].getName();
			LogNameString interned = new LogNameString(name);
			// Taken for change, so the configured controller gets its own setting even if it
			// shared one with its parent before.
			SeveritySetting s = getSetting(interned,true);
			s.isConfiguredLogController = true;
			int initialSeverity = lc[i].getInitialSeveritySetting();
			if (initialSeverity != SEVERITY_NOT_SET) {
				// The effective severity is set before initialSeverity is stored;
				// setEffectiveSeverity only touches min, max and the change flag.
				setEffectiveSeverity(interned,initialSeverity);
				s.initialSeverity = initialSeverity;
			}
			if(lc[i].isUsingKernelTraceLevelSeverity()) {
				s.useKernelTraceLevel = true;
			}
		}
		// From here on lookups use the local configuration of the LoggingService instead of the
		// staging one.
		stagingLocalConfig = null;
	}

	/**
	 * If minimum and maximum differ, the effective severity of the owner's
	 * parent is clamped into the own minimum/maximum range; otherwise the
	 * own minimum is taken. The result is raised to the severity derived
	 * from the VM trace level if that is used.
	 *
	 * @param name
	 * @return The actual effective severity of the requested log controller.
	 */
	public synchronized int getEffectiveSeverity(LogNameString name) {
		int kernelSeverity = 0;
		SeveritySetting s = getSetting(name, false);
		if (s.useKernelTraceLevel) {
			// Trace level 0 gives 701, level 1 gives 300, level 2 gives 200, and any other level
			// leaves 0; the result is the larger of this value and the clamped severity.
			switch (VmTrace.getSAPTraceLevel()) {
				case 0:
					kernelSeverity = 701;
					break;
				case 1:
					kernelSeverity = 300;
					break;
				case 2:
					kernelSeverity = 200;
					break;
				default:
					kernelSeverity = 0;
					break;
			}
		}
		// Equal bounds mean a fixed own severity, and {-1,-1} also lands in the else branch, which
		// then yields the kernel severity or -1.
		if (s.min != s.max) {
			LogicalLogName ln = getLogicalLogNameObj(s.owner);
			// Recursion toward the root ends at a setting with equal minimum and maximum; root
			// settings start with both set to the default, so a root never reaches this branch
			// while that holds.
			int severity = getEffectiveSeverity(ln.getParent().getFullNameInterned());
			// The parent severity is clamped into [min,max]: with min 300, max 500 and parent 200
			// the result is 300; with parent 600 it is 500; with parent 400 it stays 400.
			if (s.min != SEVERITY_NOT_SET && s.min > severity) {
				return (s.min > kernelSeverity) ? s.min : kernelSeverity;
			} else if (s.max != SEVERITY_NOT_SET && s.max < severity) {
				return (s.max > kernelSeverity) ? s.max : kernelSeverity;
			} else {
				return (severity > kernelSeverity) ? severity : kernelSeverity;
			}
		} else { // this also takes care for {-1,-1}
			return (s.min > kernelSeverity) ? s.min : kernelSeverity;
		} // else
	} // getEffectiveSeverity(LogNameString)

	/**
	 * Similar to {@link #getEffectiveSeverity(LogNameString)}, but this
	 * method fills the passed functor instance instead of returning a result.
	 * 
	 * @param name
	 * @param functor
	 *        The functor to be filled. The code here just calls the
	 *        appropriate {@link SeverityFunctor} methods.
	 */
	public synchronized void fillEffectiveSeverityFunctor(
		LogNameString name, SeverityFunctor functor) {

		SeveritySetting s = getSetting(name, false);
		if (s.min == s.max) { // cares for {-1,-1}
			functor.init(s.min, s.useKernelTraceLevel);
		} else {
			LogicalLogName ln = getLogicalLogNameObj(s.owner);
			// The parent's functor is filled first so that compose applies this controller's range
			// on top of the inherited value, matching the recursion order of getEffectiveSeverity.
			fillEffectiveSeverityFunctor(ln.getParent().getFullNameInterned(), functor);
			functor.compose(s.min, s.max, s.useKernelTraceLevel);
		}
	} // fillEffectiveSeverityFunctor(LogNameString, SeverityFunctor)

	/**
	 * Reading method for the minimum severity setting of the requested
	 * log controller name.
	 * 
	 * @param name
	 * @return
	 *        <code>SEVERITY_NOT_SET</code> if there is no setting.
	 */
	public synchronized int getMinSeverity(LogNameString name) {
		SeveritySetting s = getSetting(name, false);
		// getSetting never returns null for a name whose ancestors reach a root, so the null
		// branch only guards against a missing chain.
		return (s == null) ? SEVERITY_NOT_SET : s.min;
	}

	/**
	 * Reading method for the maximum severity setting of the requested
	 * log controller name.
	 * 
	 * @param name
	 * @return
	 *        <code>SEVERITY_NOT_SET</code> if there is no setting.
	 */
	public synchronized int getMaxSeverity(LogNameString name) {
		SeveritySetting s = getSetting(name, false);
		return (s == null) ? SEVERITY_NOT_SET : s.max;
	}

	/**
	 * @return
	 *        The log names of the local configuration, after refreshing it
	 *        with all log names which have a severity setting.
	 */
	public synchronized String[] getUsedLogsNames() {
		// The local configuration is refreshed first, so the returned names include every name
		// that has a severity entry.
		updateLogicalLogNames();
		return getLocalConfiguration().getLogNames();
	}

	/**
	 * Sets the flag {@link #hasChanged()} to false.
	 */
	synchronized void clearChangeFlag() {
		hasChanged = false;
	}
	
	/**
	 * @param version
	 *        To be set as last used shared configuration version.
	 */
	synchronized void setVersion(long version) {
		this.version = version;
	}
	
	/**
	 * @return
	 *         The last set shared configuration version or 0.
	 */
	synchronized long getVersion() {
		return version;
	}
	
	/**
	 * @param guid
	 * @return
	 *        A copy of the {@link PhysicalLogReaderConfiguration} instance for
	 *        the GUID, or null.
	 */
	synchronized PhysicalLogReaderConfiguration getReaderConfig(String guid) {
		PhysicalLogReaderConfiguration result = (PhysicalLogReaderConfiguration)readerConfigs.get(guid);
		// A copy is returned, so callers cannot change the stored configuration.
		if (result == null) return null;
		else return new PhysicalLogReaderConfiguration(result);
	}

	/**
	 * @param physicalLogID
	 * @return
	 *        A copy of the users' GUIDs of the physical log given as log ID,
	 *        or null.
	 */
	synchronized List getGuids(int physicalLogID) {
		Object listOb = logsGUIDs.get(new Integer(physicalLogID));
		if (listOb == null) return null;
		else return new ArrayList((List)listOb);
	}

	/**
	 * Adds a new user of the corresponding physical log as well as the reader
	 * configuration of this user.
	 * 
	 * @param physicalLogID
	 * @param guid
	 * @param config
	 */
	synchronized void addGuid(
		int physicalLogID, String guid, PhysicalLogReaderConfiguration config) {

		Object listOb = logsGUIDs.get(new Integer(physicalLogID));
		List guidsList = null;
		if(listOb == null) {
			guidsList = new ArrayList();
			logsGUIDs.put(new Integer(physicalLogID), guidsList);
		} else {
			guidsList = (List)listOb;
		}
		// The same GUID may be added twice to one list; removeGuid removes only one occurrence
		// from each list.
		guidsList.add(guid);
		readerConfigs.put(guid, config);
		hasChanged = true;
	}

	/**
	 * Removes all corresponding GUID entries from {@link #logsGUIDs} independent
	 * of the specific physical log ID as well as the corresponding entry from
	 * the {@link #readerConfigs}.
	 * 
	 * @param guid
	 */
	synchronized void removeGuid(String guid) {
		Iterator guidLists = logsGUIDs.values().iterator();
		while (guidLists.hasNext()) {
			List guids = (List)guidLists.next();
			// List.remove(Object) removes only the first matching entry; lists emptied this way
			// stay in the map.
			guids.remove(guid);
		}
		readerConfigs.remove(guid);
		hasChanged = true;
	}

	/**
	 * @param physicalLogID
	 * @return
	 *        Reader configurations for all users of the corresponding physical
	 *        log.
	 */
	synchronized Set getReaderConfigs(int physicalLogID) {
		Object listOb = logsGUIDs.get(new Integer(physicalLogID));
		if(listOb==null) return new HashSet();

		List guidsList = (List)listOb;
		HashSet result = new HashSet(guidsList.size());
		Iterator guids = guidsList.iterator();
		while (guids.hasNext()) {
			// A GUID whose reader configuration was removed adds null to the result.
			result.add(readerConfigs.get(guids.next()));
		}
		return result;
	}

	/**
	 * Sets both minimum and maximum severity to the given value for the
	 * requested log controller. With {@link #SEVERITY_NOT_SET} an own
	 * setting is replaced by the setting of the parent.
	 * 
	 * @param name
	 * @param severity
	 */
	synchronized void setEffectiveSeverity(LogNameString name, int severity) {
		if (severity == SEVERITY_NOT_SET) {
			SeveritySetting s = (SeveritySetting) severitySettings.get(name);
			// Only an owner drops its own setting; a name that shares its parent's setting already
			// inherits and is left unchanged.
			if (s != null && s.owner.equals(name)) {
				// The hierarchy is refreshed first so that propagateSeverityDown reaches every
				// child that has an entry.
				updateLogicalLogNames();
				LogicalLogName ln = getLogicalLogNameObj(name.toString());
				SeveritySetting replSevSetting = getSetting(
					ln.getParent().getFullNameInterned(), false);
				// The old setting is replaced by the parent's shared setting in this node and in
				// every descendant sharing it, so they inherit again.
				propagateSeverityDown(ln, s, replSevSetting);
				hasChanged = true;
			}
		} else {
			SeveritySetting s = getSetting(name, true);
			// The flag is raised only when min or max actually changes.
			if (severity != s.min || severity != s.max) {
				s.max = severity;
				s.min = severity;
				hasChanged = true;
			}
		}
	} // setEffectiveSeverity(LogNameString,int)

	/**
	 * Sets only the minimum severity level for this log controller and takes
	 * care for the consistence of its maximum level.
	 * 
	 * @param name
	 * @param severity
	 */
	synchronized void setMinSeverity(LogNameString name, int severity) {
		SeveritySetting s = getSetting(name, true);
		if (severity != s.min) {
			s.min = severity;
			// Keeps min <= max: raising min to 600 with max 500 also sets max to 600.
			if (s.max < s.min) s.max = s.min;
			hasChanged = true;
		}
	}

	/**
	 * Sets only the maximum severity level for this log controller and takes
	 * care for the consistence of its minimum level.
	 * 
	 * @param name
	 * @param severity
	 */
	synchronized void setMaxSeverity(LogNameString name, int severity) {
		SeveritySetting s = getSetting(name, true);
		if (severity != s.max) {
			s.max = severity;
			// Keeps min <= max: lowering max to 200 with min 300 also sets min to 200.
			if (s.min > s.max) s.min = s.max;
			hasChanged = true;
		}
	}

	/**
	 * Removes own severity settings for this log controller and its descendants.
	 * Configured log controllers and roots are reset to their initial or
	 * default severity.
	 * 
	 * @param name
	 *        The root of the subtree to be reset.
	 */
	synchronized void resetSeverityInSubtree(LogNameString name) {
		updateLogicalLogNames(); /* maintain fresh
		 * hierarchy-of-log-controllers-to-be-processed
		 */
		if (LogController.isRoot(name.toString())) {
			// A root always has an entry created in the constructor, so newSevSetting is not null
			// here.
			SeveritySetting newSevSetting = (SeveritySetting) severitySettings.get(name);
			if (newSevSetting.isConfiguredLogController 
			    && newSevSetting.initialSeverity != SEVERITY_NOT_SET) {
			    newSevSetting.max = newSevSetting.min = newSevSetting.initialSeverity;
			} else {
			    newSevSetting.min = DEFAULT_ROOT_SEVERITY;
			    newSevSetting.max = DEFAULT_ROOT_SEVERITY;
			}
			// The root itself keeps its entry; only its children's subtrees are cleared.
			LogicalLogName ln = getLogicalLogNameObj(name).getFirstChild();
			if (ln != null) {
				hasChanged = true;
				do {
					deleteSeverityDown(ln);
					ln = ln.getSibling();
				} while (ln != null);
			}
		} else {
			// The OR keeps an earlier pending change flag when nothing changed here.
			hasChanged = deleteSeverityDown(getLogicalLogNameObj(name)) || hasChanged;
		} // if
	}

	/**
	 * @return
	 *        true, if there are any changes since the last reset through
	 *        {@link #clearChangeFlag()}.
	 */
	synchronized boolean hasChanged() {
		return hasChanged;
	}

	/**
	 * Looks up the severity setting of the log controller. A missing entry
	 * is taken from the parent and stored for this name. When requested for
	 * change and the setting is not owned by this name, a copy owned by this
	 * name is created and propagated to the descendants sharing the old one.
	 *  
	 * @param name
	 * @param forChange
	 *        true to generate a new own severity setting for this log
	 *        controller if such does not exist.
	 * @return
	 *        The found/generated severity setting for the corresponding log
	 *        controller name. 
	 */
	private SeveritySetting getSetting(LogNameString name, boolean forChange) {
		SeveritySetting s = (SeveritySetting) severitySettings.get(name);
		boolean storeIt = false;
		LogicalLogName ln = null;
		if (s == null) {
			ln = getLogicalLogNameObj(name);
			LogicalLogName parent = ln.getParent();
			// Recurses up to the nearest ancestor with an entry; the found setting is shared and
			// stored under this name too.
			s = getSetting(parent.getFullNameInterned(), false);
			storeIt = true;
		} // if
		// A shared setting belongs to another name, so changing it would change the owner and its
		// other sharers as well.
		if (forChange && !s.owner.equals(name)) {
			SeveritySetting newSevSet = new SeveritySetting(name, s);
			if (ln == null) ln = getLogicalLogNameObj(name);
			// The hierarchy is refreshed so that propagation reaches every child name that has an
			// entry.
			updateLogicalLogNames(); // necessary for the forced hierarchy refresh
			// Descendants still sharing the old setting move to the new copy, so they follow this
			// name rather than the old owner.
			propagateSeverityDown(ln, s, newSevSet);
			hasChanged = true;
			s = newSevSet;
			storeIt = true;
		} // if
		if (storeIt) severitySettings.put(name, s);
		return s;
	}

	/**
	 * Makes sure that the current local configuration knows the logical log
	 * names of all entries in {@link #severitySettings}.
	 */
	private void updateLogicalLogNames() {
		LocalConfiguration localConf = getLocalConfiguration();
		Iterator names = severitySettings.keySet().iterator();
		while (names.hasNext()) {
			String name = names.next().toString();
			// The lookup is called only for its effect of registering the name in the local
			// configuration; the result is unused.
			localConf.getLogicalLogNameObj(name); // necessary for refresh of the names
		}
	}

	/**
	 * @param name
	 * @return Corresponding {@link LocalConfiguration#getLogicalLogNameObj(String)}
	 */
	private LogicalLogName getLogicalLogNameObj(String name) {
		return getLocalConfiguration().getLogicalLogNameObj(name); }

	/**
	 * @param name
	 * @return Corresponding {@link LocalConfiguration#getLogicalLogNameObj(String)}
	 *         for "name.toString()"
	 */
	private LogicalLogName getLogicalLogNameObj(LogNameString name) {
		return getLocalConfiguration().getLogicalLogNameObj(name.toString()); }

	/**
	 * @return
	 *         The staging local configuration, if set. Otherwise the
	 *         current local configuration instance of the
	 *         {@link LoggingService}.
	 */
	private LocalConfiguration getLocalConfiguration() {
		return (stagingLocalConfig==null)
			? LoggingService.getInstance().getServiceConfiguration().getLocalConfiguration()
			: stagingLocalConfig;
	}

	/**
	 * Replaces oldSevSetting by newSevSetting for the subtree root and its
	 * descendants, as long as they share oldSevSetting.
	 * 
	 * @param ln subtree root, not null
	 * @param oldSevSetting
	 * @param newSevSetting
	 */
	private void propagateSeverityDown(
		LogicalLogName ln, SeveritySetting oldSevSetting, SeveritySetting newSevSetting) {

		SeveritySetting s = (SeveritySetting) severitySettings.get(ln.getFullNameInterned());
		// Identity comparison: the walk stops at descendants that own or share a different
		// setting, so their subtrees keep their own configuration.
		if (s == oldSevSetting) {
			severitySettings.put(ln.getFullNameInterned(), newSevSetting);
			for (ln = ln.getFirstChild(); ln != null; ln = ln.getSibling()) {
				propagateSeverityDown(ln, oldSevSetting, newSevSetting);
			}
		} // if
	}

	/**
	 * Starts from a subtree root and deletes all own severity settings for
	 * it and all its descendants. Configured log controllers are reset to
	 * their initial severity instead.
	 * 
	 * @param ln
	 *        The subtree root, not null.
	 * @return true, if any setting was changed.
	 */
	private boolean deleteSeverityDown(LogicalLogName ln) {
		boolean changed = false;
		LogNameString interned = ln.getFullNameInterned();
		SeveritySetting s = (SeveritySetting) severitySettings.get(interned);
		if (s != null) {
			if (s.owner.equals(interned) && s.isConfiguredLogController) {
				// set initial severity if such is configured:
				if (s.initialSeverity==0) {
					s.min = s.max = getEffectiveSeverity(ln.getParent().getFullNameInterned());
				} else { // non-zero initial severity
					s.min = s.max = s.initialSeverity;
				}
			} else { // delete old information
				// Removing the entry makes the name inherit again on its next lookup.
				severitySettings.remove(interned);
			}
			changed = true;
		} // if
		for (ln = ln.getFirstChild(); ln != null; ln = ln.getSibling()) {
			// The recursive call comes first so that the short circuit of || never skips a
			// subtree.
			changed = deleteSeverityDown(ln) || changed; // do not change the order
		}
		return changed;
	}
} // class SharedRuntimeConfiguration
