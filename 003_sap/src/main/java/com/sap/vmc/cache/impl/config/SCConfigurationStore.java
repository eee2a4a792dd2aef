package com.sap.vmc.cache.impl.config;

import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.application.admin.Resources;
import com.sap.vmc.cache.admin.PluginType;
import com.sap.vmc.cache.admin.RegionConfiguration;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.exception.PluginExistsException;
import com.sap.vmc.cache.exception.RegionExistsException;
import com.sap.vmc.cache.impl.SharedMonitor;
import com.sap.vmc.cache.impl.SharedRegionMonitor;
import com.sap.vmc.cache.impl.admin.ResourceImpl;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicy;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicyFactory;
import com.sap.vmc.cache.impl.spi.PluginContextImpl;
import com.sap.vmc.cache.impl.spi.policy.HeuristicLruEvictionPolicy;
import com.sap.vmc.cache.impl.spi.policy.NullEvictionPolicy;
import com.sap.vmc.cache.impl.spi.storage.FastSCCopyOnlyStorage;
import com.sap.vmc.cache.impl.spi.storage.FastSCMappableStorage;
import com.sap.vmc.cache.impl.spi.storage.SCCopyOnlyStorage;
import com.sap.vmc.cache.impl.spi.storage.SCMappableStorage;
import com.sap.vmc.cache.impl.spi.storage.SoftHashMapStorage;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.cache.spi.policy.EvictionPolicy;
import com.sap.vmc.cache.spi.resource.CacheReader;
import com.sap.vmc.cache.spi.storage.StoragePlugin;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.core.internal.Reclaimable;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import sun.misc.CVM;

/**
 * Class <code>SCConfigurationStore</code> implements a configuration store
 * that stores the configuration data in a shared closure.
 */
public class SCConfigurationStore implements ConfigurationStore {

	/**
	 * A <code>sd_statistics</code> is a sharing domain containing all the shared monitors.
	 */
	private static final String SD_STATISTICS = "statistics";

	/**
	 * A <code>sc_monitor</code> is a closure prefix containing all the monitor names.
	 */
	private static final String SC_MONITOR = "monitor";
	
	/** Reference to the logging & tracing location object. */
	private static final Location loc = Location.getLocation(SCConfigurationStore.class);

	/** Reference to the localizable category object. */
	private static final LocalizableCategory cat = LocalizableCategory.getCategory("/System/Server/Cache");

	/** 
	 * Reference to the global eviction policy object.
	 */
	private static final GlobalEvictionPolicy globalEviction;
		
	/**
	 * Name of the shared closure that stores the groups data.
	 */
	private static final String groupScName = "Groups";
		
	/** Reference to the application manager object. */
	private static final AppManager appManager;

	/** Resolves the application manager and the global eviction policy. */ 
	static {
		// Only engine type 1 has an application manager. Global eviction accounting is enabled
		// only when a manager exists, and every increment call checks for null.
		if (SystemInfo.getEngineType() == 1) {
			appManager = AppManagerFactory.getInstance();
		} else {
			appManager = null;
		}
		globalEviction = (appManager == null) ? null : GlobalEvictionPolicyFactory.get();
	}

	/** The shared lock for locking the shared configuration data. */
	private final SharedLock confLock;
	
	/** The application context of this class. */
	private final String appPrefix;
	
	/** The cache constants object. */
	private final SCCacheConstants constants;

	/** The sharing domain container that contains the configuration data. */
	private final SharingDomain domain;

	/** The shared closure that contains the configuration data. */
	private MappableSharedClosure confSc;

	/** The configuration data currently mapped from the shared closure. */
	private SCConfiguration currentConfiguration;
	
	/**
	 * Map of initialized plugin instances by their global names.
	 */
	private Map initPluginMap;

	/**
	 * Map of the global names of plugins registered in shared closures.
	 */
	private Map registeredPluginMap;

	/**
	 * Creates a new configuration store that stores the configuration data in a shared closure.
	 *
	 * @param appPrefix	the application context of the configuration store
	 */
	public SCConfigurationStore(String appPrefix) {
		this.constants = new SCCacheConstants(appPrefix);
		this.confLock = constants.getConfigLock();
		this.appPrefix = appPrefix;
		
		this.initPluginMap = new HashMap();
		this.registeredPluginMap = new HashMap();
		
		// Default plugins must be initialized before any getPlugin call. They depend only on
		// constants and appPrefix, which are set above.
		this.initDefaultPlugins();
		
		this.domain = constants.getConfigSharingDomain();
		this.confSc = domain.getMappableSharedClosure(constants.getConfigScName());
		// The initial mapping can be null when no configuration closure exists yet.
		// getConfiguration maps it again later.
		this.currentConfiguration = (SCConfiguration) this.confSc.map();
	}

	/**
	 * Returns the application context of this configuration store.
	 *
	 * @return	the application context of this configuration store
	 */
	public final String getApplicationContext() {
		return appPrefix;
	}
	
	/**
	 * Returns the sharing domain holding regions shared closures.
	 *
	 * @param	region	the name of the cache region
	 * 
	 * @return	the sharing domain holding the shared closure of this region
	 */
	public final SharingDomain getRegSharingDomain(String region) {
		return constants.getRegSharingDomain(region);
	}

	/**
	 * Get a region monitor related to the current VM's index.
	 * If the monitor does not exist and <code>create</code> is true,
	 * a new monitor is created, otherwise null is returned.
	 *
	 * @param region	Region name
	 * @param create	Indicate if a monitor must be created if it does not exist
	 * 
	 * @return an SharedRegionMonitor or null
	 */
	public final SharedRegionMonitor getSharedMonitor(String region, boolean create) {
		int vmIndex = VmInfo.getStateInfo().getVmIndex();
		return getSharedMonitor(region, vmIndex, create);
	}
	
	/**
	 * Get all the shared monitor for the specified region. 
	 * No shared monitor creation occurs if not already existing.
	 * 
	 * @param region Region name
	 * 
	 * @return a List of <code>SharedRegionMonitor</code>. This list is never null.
	 */
	public final List getSharedMonitors(String region) {
		// VM indices come from the shared monitor registry. When the registry has none, an empty
		// list is returned, never null.
		Set vmIndices = SharedMonitor.getMonitorVmIndices();
		
		if (vmIndices == null) {
			return new LinkedList();
		}
		
		LinkedList monitorList = new LinkedList();
		SharedRegionMonitor sharedMonitor;
		for (Iterator it = vmIndices.iterator(); it.hasNext(); /* */) {
			sharedMonitor = getSharedMonitor(region, ((Integer) it.next()).intValue());
			if (sharedMonitor != null) {
				monitorList.add(sharedMonitor);
			}
		}
		return monitorList;
	}
	
	/**
	 * Get a region monitor related to the provided vmIndex,
	 * null is returned if it does not exist.
	 *
	 * @param region	Region name
	 * @param vmIndex	Index of the VM for which we want a monitor. 
	 * 
	 * @return an SharedRegionMonitor or null
	 */
	public final SharedRegionMonitor getSharedMonitor(String region, int vmIndex) {
		return getSharedMonitor(region, vmIndex, false);
	}

	/**
	 * Returns the lock for protecting access to the configuration data.
	 *
	 * @return	the lock object for protecting access
	 */
	public SharedLock getConfigurationLock() {
		return confLock;
	}
	
	/**
	 * Returns true if an application configuration instance with the specified
	 * <code>appName</code> and <code>confName</code> arguments exists.
	 *
	 * @param appName	the application name of the application configuration instance
	 * @param confName	the logical name of the application configuration instance
	 * 
	 * @return true if the application configuration exists
	 */
	public boolean existsAppConfiguration(String appName, String confName) {
		SCConfiguration currentConf = getConfiguration();
				
		if (currentConf == null) {
			if (loc.beDebug() == true) {
				loc.debugT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
			}
			return false;
		}
		
		SCApplicationConfiguration appConf = currentConf.appConfData;
		if (appConf == null) {
			return false;
		}
	
		return appConf.existsAppConfiguration(appName, confName);
	}
	
	/**
	 * Inserts the meta data of all the regions and plugins of the
	 * application configuration instance with the specified arguments.
	 * The meta data is stored in a shared closure.
	 *
	 * @param appName		the application name for which 
	 *				the application configuration to insert
	 * @param logicalName	the logical name for which 
	 *				the application configuration to insert 
	 *				needs to be uniquely within an application.
	 * @param plugins		the map of the meta data for the 
	 *				plugins belonging to this configuration.
	 * @param regions		the map of the regions data for the 
	 *				regions belonging to this configuration.
	 *	
	 * @return	true if the cache application configuration has been 
	 *		successfully inserted, false if it already exists
	 *
	 * @exception	RegionExistsException, 
	 *			thrown if a region with the same name already exists
	 * @exception	PluginExistsException, 
	 *			thrown if a plugin with the the same name already exists
	 * @exception	CacheException, 
	 *			thrown if the insertion fails
	 */
	public boolean insertAppConfiguration(
		String appName, 
		String logicalName, 
		Map plugins,
		Map regions
	) throws CacheException {
		Boolean retValue = null;

		// Optimistic update. The code copies the shared configuration, changes the private copy
		// outside the lock, and then tries to publish it. If another writer published first, the
		// loop starts again from a fresh copy. The duplicate checks are repeated on each pass, so
		// a conflict that appears meanwhile still raises an exception.
		for (;;) {

			MappableSharedClosure currentSc =
				domain.getMappableSharedClosure(constants.getConfigScName());
			// copy() gives a private object graph, so the inserts below never touch the mapped
			// shared data other readers see.
			SCConfiguration configuration =
				(SCConfiguration) currentSc.copy();
			SCApplicationConfiguration appConf = null;
			SCPluginConfiguration pluginConf = null;
			SCRegionConfiguration regionConf = null;
			
			// A null copy means no configuration closure exists yet, and a fresh empty
			// configuration is built instead.
			if (configuration != null) {
				appConf = configuration.appConfData;
				// An existing application configuration returns false and is not treated as an
				// error. Plugin or region name clashes throw, and all checks run before anything
				// is inserted into the copy.
				if (appConf.existsAppConfiguration(appName, logicalName) == true) {
					return false;
				}
				pluginConf = configuration.pluginConfData;
				for (Iterator it = plugins.keySet().iterator(); it.hasNext();) {
					String plugin = (String)it.next();
					if (pluginConf.existsPlugin(plugin) == true) {
						throw new PluginExistsException(37, appPrefix, plugin);
					}
				}
				regionConf = configuration.regConfData;
				for (Iterator it = regions.keySet().iterator(); it.hasNext();) {
					String region = (String)it.next();
					if (regionConf.existsRegion(region) == true) {
						throw new RegionExistsException(2, appPrefix, region);
					}
				}
			} else {
				configuration = createInitialConfigData();
				appConf = configuration.appConfData;
				pluginConf = configuration.pluginConfData;
				regionConf = configuration.regConfData;
			}

			appConf.insert(appName, logicalName);
			pluginConf.insert(plugins);
			regionConf.insertRegion(regions);
			
			retValue = (Boolean)confLock.executeLockedWithResult(new InsertConfiguration(
					new Object [] {currentSc, configuration}));
			
			if (retValue.booleanValue() == true) {
				break;
			}
		}

		if (loc.beDebug() == true && retValue.booleanValue() == true) {
			loc.debugT(
				"Inserted cache configuration (application name=\"{1}\", logical name=\"{2}\") into application context \"{0}\" .", 
				Args.set(appPrefix, appName, logicalName));
			if ((this.appPrefix != null) && (this.appPrefix.compareTo("Default") == 0)) {
				VmcEventContainer.setVmErrTxt("Stack dump intentionally triggered by " +
					"insertAppConfiguration()", true);
			}
		}
		
		return retValue.booleanValue();
	}
	
	/**
	 * Returns whether a configuration plugin with the specified global name exists.
	 *
	 * @param globalName	the global name of the configuration plugin
	 *
	 * @return	true if the a configuration plugin with the specified name exists
	 */
	public boolean existsPlugin(String globalName) {
		SCConfiguration currentConf = getConfiguration();
				
		if (currentConf == null) {
			if (loc.beDebug() == true) {
				loc.debugT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
			}
			return false;
		}
		
		SCPluginConfiguration pluginData = currentConf.pluginConfData;
		return pluginData.existsPlugin(globalName);
	}
	
	/**
	 * Returns the map of application names as keys. 
	 *
	 * @return	the map of application names as keys
	 */
	public Map getAppNames() {
		SCConfiguration currentConf = getConfiguration();
				
		if (currentConf == null) {
			if (loc.beDebug() == true) {
				loc.debugT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
			}
			return new HashMap();
		}
		
		SCApplicationConfiguration appConf = currentConf.appConfData;
		// Returns the live mapped map, not a copy.
		return appConf.appNames;
	}
	
	/**
	 * Gets a cache region configuration instance backed by the
	 * shared configuration data for the specified region.
	 *
	 * @param region	name of the cache region
	 * @param copy		not used
	 *
	 * @return	the cache region configuration instance
	 */
	public RegionConfiguration getRegionConfiguration(String region, boolean copy) {
		// The returned wrapper reads through the closure handle. The map() call ensures the handle
		// is mapped before the wrapper is used. The copy flag is ignored.
		MappableSharedClosure currentSc = domain.getMappableSharedClosure(constants.getConfigScName());
		currentSc.map();
		return new WrapperRegionConfigurationImpl(region, this, confLock, currentSc);
	}
	
	/**
	 * Gets an element configuration instance backed by the shared
	 * configuration data for the specified internal region name.
	 *
	 * @param intRegionName	name of the internal region element configuration
	 * @param copy			not used
	 *
	 * @return	the element configuration instance for internal region
	 */
	public ElementConfiguration getGroupConfiguration(String intRegionName, boolean copy) {
		MappableSharedClosure currentSc = domain.getMappableSharedClosure(constants.getConfigScName());
		currentSc.map();
		return new WrapperElementConfigurationImpl(intRegionName, confLock, currentSc);
	}
	
	/**
	 * Returns a started instance of the plugin with the specified global name.
	 * Plugins already initialized by this store have precedence over 
	 * configured and registered plugins.
	 *
	 * @param region			name of the associated cache region
	 * @param globalName	global name of the plugin as key
	 *
	 * @return	the plugin object or null if it does not exist
	 *
	 * @exception PluginException 	if plugin initialization and 
	 * 				start operation fails
	 */
	public synchronized Pluggable getPlugin(String region, String globalName) throws PluginException {
		// Lookup order is plugins initialized by this store first, then plugins loaded from the
		// shared plugin configuration, then plugins registered in their own copy-only closures.
		// Loaded plugins are cached in initPluginMap. Registered plugins are only recorded in
		// registeredPluginMap, so delete() can remove them, and they are copied again on each
		// call.
		Pluggable plugin = (Pluggable) initPluginMap.get(globalName);
		
		if (plugin == null) {
			SCConfiguration currentConf = getConfiguration();
			if (currentConf == null) {
				if (loc.beWarning() == true) {
					loc.warningT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
				}
				return null;
			}

			SCPluginConfiguration pluginData =  currentConf.pluginConfData;
			
			plugin = pluginData.loadPlugin(appPrefix, globalName);
			if (plugin == null) {
				plugin = this.checkRegisteredPlugin(globalName);
				if (plugin != null) {
					if (registeredPluginMap.containsKey(globalName) == false) {
						registeredPluginMap.put(globalName, globalName);
					}
				}
			} else {
				this.initPluginMap.put(globalName, plugin);
			}
		}
		
		if(plugin == null) {
			return null;
		}
		
		try {
			// Each call returns a new instance from getInstance(), bound to the given region, and
			// starts it. The caller owns the instance and shuts it down.
			plugin = plugin.getInstance();
		} catch (PluginException ex) {
			loc.traceThrowableT(400, "Cannot get plugin instance from plugin \"{1}\" for cache region \"{0}\".", Args.set(region, globalName), ex);
			throw ex;
		}

		plugin.setPluginContext(new PluginContextImpl(region));
		try {
			plugin.start();
		} catch (PluginException ex) {
			loc.traceThrowableT(400, "Cannot start plugin instance \"{1}\" for cache region \"{0}\".", Args.set(region, globalName), ex);
			throw ex;
		}
		
		return plugin;
	}

	/**
	 * Inserts a new cache region with the specified meta data.
	 * The specified region name must not exist yet.
	 *
	 * @param region		name of the cache region
	 * @param regMetaData	the metadata for the new region
	 * 
	 * @exception RegionExistsException if a region with the same name already
	 * 				  	  				   exists in this application context.
	 * @exception CacheException			for any other exception		  				  	  				 
	 */
	public void insertRegion(
		String region,
		RegionMetaData regMetaData
	) throws CacheException {
		this.insertRegion(region, regMetaData, null, null);
	}
	
	/**
	 * Inserts a new cache region whose meta data is copied from the base region.
	 * The specified region name must not exist yet.
	 *
	 * @param	region			full name of the cache region
	 * @param	client			the client to which the region belongs to, null if it is for a server
	 * @param	baseRegion		full name of the base region for the new region
	 * 
	 * @return	the inserted region meta data object, or null if the base region does not exist
	 *
	 * @exception RegionExistsException if a region with the same name already
	 * 				  	  				   exists in this application context.
	 * @exception CacheException			for any other exception		  				  	  				 
	 */
	public RegionMetaData insertRegion(
		String region,
		String client,
		String baseRegion
	) throws CacheException {
		return this.insertRegion(region, null, client, baseRegion);
	}
	
	/**
	 * Returns the metadata of the cache region 
	 * with the specified full name or null if it does not exist.
	 *
	 * @param intRegionName	full name of the cache region
	 *
	 * @return	the meta data object of the specified cache region
	 *				or null if it does not exist
	 */
	public RegionMetaData getRegionMetaData(String intRegionName) {
		SCConfiguration currentConf = getConfiguration();
		
		if (currentConf == null) {
			if (loc.beDebug() == true) {
				loc.debugT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
			}
			return null;
		}
		
		SCRegionConfiguration regConfiguration = currentConf.regConfData;
		return regConfiguration.getRegionMetaData(intRegionName);
	}
	
	/**
	 * Updates the configuration data of the cache region 
	 * with the specified full name.
	 *
	 * @param region	full name of the cache region
	 * @param config	the configuration data of the region
	 */
	public void updateRegionConfiguration(
		String region, 
		RegionConfiguration config) {
			
			Boolean retValue = null;

			// Same copy, modify and publish retry as insertAppConfiguration. If there is no
			// configuration, nothing changes and only a warning is logged.
			for (; ; ) {
				MappableSharedClosure currentSc =
					domain.getMappableSharedClosure(constants.getConfigScName());
				SCConfiguration configuration =
					(SCConfiguration) currentSc.copy();
				
				if (configuration == null) {
					if (loc.beWarning() == true) {
						loc.warningT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
					}
					return;
				}
				
				SCRegionConfiguration regionConf = configuration.regConfData;
				regionConf.updateRegion(region, config);
				retValue = (Boolean)confLock.executeLockedWithResult(new InsertConfiguration(
						new Object [] {currentSc, configuration}));

				if (retValue.booleanValue() == true) {
					break;
				}
			}
			
			if (loc.beDebug() == true && retValue.booleanValue() == true) {
				loc.debugT("Inserted cache region \"{1}\" into application context \"{0}\"." , Args.set(appPrefix, region));
			}
	}
	
	/**
	 * Delete the contents of this configuration store from the memory.
	 */
	public void delete() {
		SCConfiguration regionConfig = getConfiguration();
		if (regionConfig == null) {
			if (loc.beWarning() == true) {
				loc.warningT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
			}
			return;
		}

		SCRegionConfiguration regConfData = regionConfig.regConfData;
		for (Iterator it = regConfData.regions.entrySet().iterator(); it.hasNext();) {
				
			Map.Entry entry = (Map.Entry) it.next();
			String region = (String) entry.getKey();
			
			// delete all groups in the region
			SharingDomain regDomain = constants.getRegSharingDomain(region);
			MappableSharedClosure currentGroupSc = regDomain.getMappableSharedClosure(groupScName);
			int oldSize = currentGroupSc.getSize();
			currentGroupSc.delete();
			if (globalEviction != null && oldSize > 0) {
				globalEviction.increment(-oldSize);
			}
			
			// delete the region
			RegionMetaData regMetaData = (RegionMetaData) entry.getValue();
			RegionConfiguration regConf = regMetaData.regConf;
			if ( loc.beDebug() ) {
				loc.debugT("delete()", "Deleting region {0}", Args.set(region));
			}
			deleteRegion(region, regConf);
		}
		
		// unregister application plugins
		for (Iterator it = new HashMap(registeredPluginMap).entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String globalName = (String) entry.getKey();
			deletePlugin(globalName);
		}
		
		// delete closure
		int oldSize = confSc.getSize();
		long oldDebugFlag = 0;
		if ( loc.beDebug() ) {
			loc.debugT("delete()", "Deleting configuration closure <{0}>", Args.set(confSc.toString()));
			oldDebugFlag = CVM.setDebugFlags2(2147483648L);
		}
		confSc.delete();
		if (loc.beDebug() && (oldDebugFlag == 0)) {
			CVM.clearDebugFlags2(2147483648L);
		}
		if (globalEviction != null && oldSize > 0) {
			globalEviction.increment(-oldSize);
		}
		// Clearing the cached configuration makes getConfiguration map again on its next call.
		currentConfiguration = null;
	}
	
	/*
	 *	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#deleteRegion(java.lang.String)
	 */
	public void deleteRegion(String intRegionName) {
		// delete all groups in the region
		SharingDomain regDomain = constants.getRegSharingDomain(intRegionName);
		// Group closures of the region are deleted before its configuration entry. The global
		// eviction total is lowered by their former size, and only if that size was positive, so a
		// missing closure with size -1 is never subtracted.
		MappableSharedClosure currentGroupSc = regDomain.getMappableSharedClosure(groupScName);
		int oldSize = currentGroupSc.getSize();
		currentGroupSc.delete();
		if (globalEviction != null && oldSize > 0) {
			globalEviction.increment(-oldSize);
		}
		
		MappableSharedClosure currentSc =
			domain.getMappableSharedClosure(constants.getConfigScName());
		SCConfiguration configuration =
			(SCConfiguration) currentSc.copy();

		boolean beDebug = loc.beDebug();
		
		if (configuration == null) {
			if (beDebug == true) {
				loc.debugT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
			}
			return;
		}
		
		SCRegionConfiguration regConfiguration = configuration.regConfData;
		RegionMetaData regMetaData = 
			regConfiguration.getRegionMetaData(intRegionName);
		
		if (regMetaData == null) {
			if (beDebug == true) {
				loc.debugT("Cache region \"{0}\" does not exist." , Args.set(intRegionName));
			}
			return;
		}
		
		RegionConfiguration regConf = regMetaData.regConf;
		deleteRegion(intRegionName, regConf);

		regConfiguration.deleteRegion(intRegionName);
		
		Boolean retValue = null;

		// The first publish attempt reuses the copy taken above. On a conflict, the region entry
		// is removed again from a fresh copy. The plugin shutdown and monitor deletion above are
		// not repeated. They ran once, before the shared data changed.
		for (;;) {
			retValue = (Boolean)confLock.executeLockedWithResult(new InsertConfiguration(
					new Object [] {currentSc, configuration}));
			
			if (retValue.booleanValue() == true) {
				break;
			}
			
			currentSc =
				domain.getMappableSharedClosure(constants.getConfigScName());
			configuration =
				(SCConfiguration) currentSc.copy();
			// If the configuration closure disappeared meanwhile, there is nothing left to remove
			// the region from.
			if (configuration == null) {
				return;
			}

			regConfiguration = configuration.regConfData;
			regConfiguration.deleteRegion(intRegionName);
		}
		
		if (loc.beDebug() == true && retValue.booleanValue() == true) {
			loc.debugT("Deleted cache region \"{1}\" from application context \"{0}\"." , Args.set(appPrefix, intRegionName));
		}
	}

	/**
	 * Returns true if a cache region with the specified name exists.
	 *
	 * @param region	full name of the cache region
	 *
	 * @return	true if a cache region with the specified name exists.
	 *
	 * @exception NullPointerException	if the given region is null
	 */
	public boolean existsRegion(String region) {
		// An explicit null check gives a named message instead of failing later inside the region
		// lookup.
		if (region == null) {
			throw new NullPointerException("The parameter \"region\" is null.");
		}
		
		SCConfiguration currentConf = getConfiguration();
		if (currentConf == null) {
			if (loc.beDebug() == true) {
				loc.debugT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
			}
			return false;
		}
		
		SCRegionConfiguration regConf = currentConf.regConfData;
		return regConf.existsRegion(region);
	}

	/*
	 *	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#deleteGroup(java.lang.String, java.lang.String)
	 */
	public void deleteGroup(
		String region, 
		String group) {
			
		Boolean retValue = null;

		// Groups live in a per-region closure, separate from the main configuration, but they are
		// published under the same configuration lock. If the closure is missing, there is no
		// group to delete.
		for (; ; ) {
			// get the group shared closure of the specified region
			SharingDomain regDomain = constants.getRegSharingDomain(region);
			MappableSharedClosure currentGroupSc = regDomain.getMappableSharedClosure(groupScName);
			SCGroupConfiguration configuration =
				(SCGroupConfiguration) currentGroupSc.copy();
				
			if (configuration == null) {
				return;
			}
				
			configuration.deleteGroup(group);

			retValue = (Boolean)confLock.executeLockedWithResult(new UpdateGroupConfiguration(
					new Object [] {currentGroupSc, configuration}));
				
			if (retValue.booleanValue() == true) {
				break;
			}
		}
			
		if (loc.beDebug() == true && retValue.booleanValue() == true) {
			loc.debugT("Deleted cache group \"{2}\" of region \"{1}\" from application context \"{0}\"." , Args.set(appPrefix, region, group));
		}
	}

	/*
	 *	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#existsGroup(java.lang.String, java.lang.String)
	 */
	public boolean existsGroup(String region, String group) {
		SharingDomain regDomain = constants.getRegSharingDomain(region);
		MappableSharedClosure currentGroupSc = regDomain.getMappableSharedClosure(groupScName);
		SCGroupConfiguration configuration =
			(SCGroupConfiguration) currentGroupSc.map();

		if (configuration == null) {
			return false;
		}
		return configuration.existsGroup(group);
	}
	
	/*
	 *	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#getRegionSet()
	 */
	public Set getRegionSet() {
		SCConfiguration currentConf = getConfiguration();
		if (currentConf == null) {
			if (loc.beDebug() == true) {
				loc.debugT("There is no configuration for application context \"{0}\"." , Args.set(appPrefix));
			}
			return new HashSet();
		}
		
		SCRegionConfiguration regConf = currentConf.regConfData; 
		return regConf.getRegionSet();
	}
	
	/*
	 *	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#getGroupSet(java.lang.String)
	 */
	public Set getGroupSet(String region) {
		SharingDomain regDomain = constants.getRegSharingDomain(region);
		MappableSharedClosure currentGroupSc = regDomain.getMappableSharedClosure(groupScName);
		SCGroupConfiguration configuration =
			(SCGroupConfiguration) currentGroupSc.map();
				
		if (configuration == null) {
			return new HashSet();
		}
		return configuration.getGroupSet();
	}
	
	/*
	 *	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#insertGroup(java.lang.String, java.lang.String, com.sap.vmc.cache.core.ElementConfiguration)
	 */
	public boolean insertGroup(
		String region, 
		String group, 
		ElementConfiguration config
	) {
		Boolean retValue = null;
		// A missing group closure is created on demand with the first group. The method always
		// returns true, because retries continue until the publish succeeds.
		for (; ; ) {
			// get the group shared closure of the specified region
			SharingDomain regDomain = constants.getRegSharingDomain(region);
			MappableSharedClosure currentGroupSc = regDomain.getMappableSharedClosure(groupScName);
			SCGroupConfiguration configuration =
				(SCGroupConfiguration) currentGroupSc.copy();
				
			if (configuration == null) {
				configuration = new SCGroupConfiguration();
			}
				
			configuration.insertGroup(group, config);

			retValue = (Boolean)confLock.executeLockedWithResult(new UpdateGroupConfiguration(
					new Object [] {currentGroupSc, configuration}));
				
			if (retValue.booleanValue() == true) {
				break;
			}
		}
			
		if (loc.beDebug() == true && retValue.booleanValue() == true) {
			loc.debugT("Inserted cache group \"{2}\" of region \"{1}\" into application context \"{0}\"." , Args.set(appPrefix, region, group));
		}
		
		return true;
	}
	
	/*
	 *	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#updateGroupConfiguration(java.lang.String, java.lang.String, com.sap.vmc.cache.core.ElementConfiguration)
	 */
	public void updateGroupConfiguration(
		String region, 
		String group, 
		ElementConfiguration config
	) {
		// insertGroup overwrites an existing group entry, so update is implemented as insert.
		this.insertGroup(region, group, config);	
	}
	
	/*
	 *	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#getGroupConfiguration(java.lang.String, java.lang.String, boolean)
	 */
	public ElementConfiguration getGroupConfiguration(
		String region, 
		String group, 
		boolean copy
	) {
		SharingDomain regDomain = constants.getRegSharingDomain(region);
		MappableSharedClosure groupSc = 
			regDomain.getMappableSharedClosure(groupScName);
		SCGroupConfiguration groupConfig = 
			(SCGroupConfiguration) groupSc.map();
		// A wrapper is returned only for a group that exists now. Later deletion of the group is
		// not reflected in the wrapper.
		if (groupConfig != null && groupConfig.existsGroup(group) == true) {
			return new WrapperElementConfigurationImpl(region, group, confLock, groupSc);				
		}

		return null;
	}
	
	/*	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#deletePlugin(java.lang.String)
	 */
	public void deletePlugin(String globalName) { 
		if (globalName == null) {
			throw new NullPointerException("The parameter \"globalName\" is null");
		}
		
		// A global name such as "/a/b/plugin/" splits into the sub-domain "a/b" and the closure
		// "plugin". A name with no slash uses the configuration domain directly.
		String [] parts = split(globalName);
		SharingDomain pluginDomain = domain;
						
		if (parts[0] != null) {
			pluginDomain = pluginDomain.getSharingDomain(parts[0]);
		}

		CopyOnlySharedClosure closure = 
			pluginDomain.getCopyOnlySharedClosure(parts[1]);
		int oldSize = closure.getSize();
		closure.delete();
		if (globalEviction != null && oldSize > 0) {
			globalEviction.increment(-oldSize);
		}
		registeredPluginMap.remove(globalName);
	}

	/*
	 *	(non-Javadoc)
	 * @see com.sap.vmc.cache.impl.config.ConfigurationStore#insertPlugin(java.lang.String, com.sap.vmc.cache.spi.Pluggable, com.sap.vmc.cache.admin.PluginType)
	 */
	public boolean insertPlugin(final String globalName, final Pluggable plugin, final PluginType type) throws CacheException {
		if (globalName == null) {
			throw new NullPointerException("The parameter \"globalName\" is null");
		}
		
		if (plugin == null) {
			throw new NullPointerException("The parameter \"plugin\" is null");
		}
		
		if (type == null) {
			throw new NullPointerException("The parameter \"type\" is null");
		}
		
		if (!checkPluginType(plugin, type)) {
			throw new IllegalArgumentException("The parameter \"plugin\" is not of the specified type");
		}

		String [] parts = split(globalName);
		SharingDomain pluginDomain = domain;
						
		if (parts[0] != null) {
			pluginDomain = pluginDomain.getSharingDomain(parts[0]);
		}

		final CopyOnlySharedClosure closure = 
			pluginDomain.getCopyOnlySharedClosure(parts[1]);

		// Only a closure with size -1, meaning it does not exist, may be created. The check is
		// repeated inside the lock because another VM may create it between the two checks.
		if (closure.getSize() != -1) {
			return false;
		}

		Boolean inserted = null;
		
		try {
			// executeLockedWithException wraps the creation. NotShareableException is turned into
			// CacheException. Any other exception is only logged, and in that case inserted stays
			// null.
			inserted = (Boolean) confLock.executeLockedWithException(
				new SharedLock.RunnableWithException(new Object [] {closure, plugin}) {
					public Object run(Object[] args) throws Exception {
						CopyOnlySharedClosure closure = (CopyOnlySharedClosure) args[0];
						if (closure.getSize() != -1) {
							return new Boolean(false);
						}
						closure.create(args[1]);
						return new Boolean(true);
					}
				});
		} catch (NotShareableException ex) {
			throw new CacheException(1, plugin, ex);
		} catch (Exception ex) {
			cat.logThrowable(500, loc, "SVMCRT_CACHE", 22, "Unexpected error during the execution of a shared lock protected area.", ex);
		}

		// The plugin is counted toward the global eviction total and remembered for unregistering
		// in delete() only after this store itself created the closure.
		if (inserted.booleanValue() == true) {
			int newSize = closure.getSize();
			if (globalEviction != null && newSize > 0) {
				globalEviction.increment(newSize);
			}
			registeredPluginMap.put(globalName, globalName);
		}
		
		return inserted.booleanValue();
	}
	
  /**
	 * Returns the map of <code>PluginMetaData</code> instance of the plugins
	 * registered in this configuration store.
	 *
	 * @return	the map of <code>PluginMetaData</code> instance of the plugins 
	 *			registered in this configuration store.
	 */
	public Map getPluginMetaData() {
		SCConfiguration currentConf = getConfiguration();

		if (currentConf == null) {
			if (loc.beDebug() == true) {
				loc.debugT(
					"There is no configuration for application context \"{0}\".",
					Args.set(appPrefix));
			}

			return new HashMap();
		}

		// Returns the live mapped plugin map, not a copy.
		return currentConf.pluginConfData.plugins;
	}
	
	/**
	 * Return the map of all region meta data objects registered by this configuration store.
	 *
	 * @return	a map of all region meta data objects registered by this configuration store
	 * 			that maps a region name to a configuration meta data object
	 */
	public Map getRegionMetaData() {
		SCConfiguration currentConf = getConfiguration();

		if (currentConf == null) {
			if (loc.beDebug() == true) {
				loc.debugT("There is no configuration for application context \"{0}\".", Args.set(appPrefix));
			}

			return new HashMap();
		}

		// Returns the live mapped region map, not a copy.
		return currentConf.regConfData.regions;
	}
	
	/**
	 * Shared by both public insertRegion variants. When regMetaData is given, client and
	 * baseRegion are ignored.
	 */
	private RegionMetaData insertRegion(
		String region,
		RegionMetaData regMetaData,
		String client,
		String baseRegion
	) throws CacheException {
		Boolean retValue = null;

		for (; ; ) {

			MappableSharedClosure currentSc =
				domain.getMappableSharedClosure(constants.getConfigScName());
			SCConfiguration configuration =
				(SCConfiguration) currentSc.copy();
			SCRegionConfiguration regionConf = null;

			if (configuration != null) {
				regionConf = configuration.regConfData;
				if (regionConf.existsRegion(region)) {
					throw new RegionExistsException(2, appPrefix, region);
				}
			} else {
				configuration = createInitialConfigData();
				regionConf = configuration.regConfData;
			}

			if (regMetaData == null) {
				// Metadata is derived only on the first pass. Later retries reuse it even when the
				// base region's data has changed meanwhile.
				regMetaData = createRegMetaData(configuration, region, client, baseRegion);
				if (regMetaData == null) {
					return null;
				}
			}

			regionConf.insertRegion(region, regMetaData);
			
			retValue = (Boolean)confLock.executeLockedWithResult(new InsertConfiguration(
					new Object [] {currentSc, configuration}));

			if (retValue.booleanValue() == true) {
				break;
			}
		}

		if (loc.beDebug() == true && retValue.booleanValue() == true) {
			loc.debugT("Inserted cache region \"{1}\" into application context \"{0}\".", Args.set(appPrefix, region));
			if ((this.appPrefix != null) && (this.appPrefix.compareTo("Default") == 0)) {
				VmcEventContainer.setVmErrTxt("Stack dump intentionally triggered by " +
					"insertRegion()", true);
			}
		}
		
		return regMetaData;
	}

	/**
	 * Clones the base region's configuration objects, so that later changes to the new region
	 * leave the base region unchanged. Returns null when the base region is missing, and the
	 * caller passes that null on without publishing anything.
	 */
	private RegionMetaData createRegMetaData(
		SCConfiguration configuration,
		String region,
		String client,
		String baseRegion
	) {
		// clone the meta data
		SCRegionConfiguration regConfiguration = configuration.regConfData;
		RegionMetaData copyData = regConfiguration.getRegionMetaData(baseRegion);
		if (copyData == null) {
			loc.errorT("No base region for cache region \"{1}\" in application context \"{0}\".", Args.set(appPrefix, region));
			return null;
		}
		RegionConfigurationImpl regConf = new RegionConfigurationImpl(copyData.regConf);
		ElementConfiguration elmConf = new ElementConfigurationImpl(copyData.elmConf);  
		long timeStamp = System.currentTimeMillis();
		
		RegionMetaData newRegMetaData = new RegionMetaData();
		newRegMetaData.regConf = regConf;
		newRegMetaData.elmConf = elmConf;
		newRegMetaData.client = client;
		
		newRegMetaData.appName = copyData.appName;
		newRegMetaData.confName = copyData.confName;
		// A server region created under a different name gets its own external name. A client
		// region, or a region with the same name as its base, keeps the base region's external
		// name.
		if (client == null && region.compareTo(baseRegion) != 0) {
			newRegMetaData.extName = region;
		} else {
			newRegMetaData.extName = copyData.extName;
		}
		newRegMetaData.timeStamp = timeStamp;
		return newRegMetaData;
	}
	
	/**
	 * Returns a private copy of the plugin stored in its copy-only closure, or whatever copy()
	 * yields when the closure does not exist.
	 */
	private Pluggable checkRegisteredPlugin(String globalName) {
		String [] parts = split(globalName);
		SharingDomain pluginDomain = domain;
								
		if (parts[0] != null) {
			pluginDomain = pluginDomain.getSharingDomain(parts[0]);
		}
		
		CopyOnlySharedClosure closure = 
			pluginDomain.getCopyOnlySharedClosure(parts[1]);
		return (Pluggable) closure.copy();
	}
	
	/**
	 * Shuts down each configured plugin of the region. The global eviction total is lowered by the
	 * storage's admin size and by the eviction policy's size. Plugin errors are swallowed so that
	 * the remaining plugins and the monitors are still cleaned up.
	 */
	private void deleteRegion(String region, RegionConfiguration regConf) {
		// call shutdown on all plugins
		String storagePluginName = regConf.getStoragePluginName();
		String evictionPolicyName = regConf.getEvictionPolicyName();
		String cacheReaderName = regConf.getCacheReaderName();
		
		// oldSize is reused for the eviction policy, so it is reassigned there before it is used.
		long oldSize = 0;
		if (storagePluginName != null) {
			try {
				StoragePlugin pluggable = (StoragePlugin) getPlugin(region, storagePluginName);
				if (pluggable != null) {
					oldSize = pluggable.getAdminSize();
					pluggable.shutdown();
					if (globalEviction != null && oldSize > 0) {
						globalEviction.increment(-oldSize);
					}
				}
			} catch (PluginException ex) {
				// the error was traced in getPlugin
			}
		}
		
		if (evictionPolicyName != null) {
			try {
				EvictionPolicy pluggable = (EvictionPolicy) getPlugin(region, evictionPolicyName);
				if (pluggable != null) {
					oldSize = pluggable.getSize();
					pluggable.shutdown();
					if (globalEviction != null && oldSize > 0) {
						globalEviction.increment(-oldSize);
					}
				}
			} catch (PluginException ex) {
				// the error was traced in getPlugin
			}
		}
		
		if (cacheReaderName != null) {
			try {
				Pluggable pluggable = getPlugin(region, cacheReaderName);
				if (pluggable != null) {
					pluggable.shutdown();
				}
			} catch (PluginException ex) {
				// the error was traced in getPlugin
			}
		}
		
		// delete all shared monitors
		List regionMonitors = getSharedMonitors(region);
		for (ListIterator it = regionMonitors.listIterator(); it.hasNext(); /* */) {
			((SharedRegionMonitor) it.next()).delete();
		}
	}
	
	/**
	 * Any type that is neither storage nor eviction is treated as a cache reader.
	 */
	private boolean checkPluginType(Pluggable plugin, PluginType type) {
		if (type == PluginType.STORAGE_PLUGIN) {
			return (plugin instanceof StoragePlugin);
		}
		
		if (type == PluginType.EVICTION_PLUGIN) {
			return (plugin instanceof EvictionPolicy);
		}
		
		return (plugin instanceof CacheReader);
	}
	
	/**
	 * Splits a global plugin name into its sharing domain path and its closure name.
	 */
	private String [] split(String name) {
		// Index 0 holds the sharing domain path, or null when there is none. Index 1 holds the
		// closure name. Trailing slashes are stripped first, so "x/y//" becomes "x/y", and leading
		// slashes of the path are stripped afterwards.
		String [] config = new String [] {null, null};
		
		String internalName = name;
		
		// Assumes name is not null, because endsWith on null would throw. Public callers check for
		// null before calling split.
		while (internalName.endsWith("/")) {
			internalName = internalName.substring(0, internalName.length() - 1);
		}
		
		int index = internalName.lastIndexOf('/');
		if (index == -1) {
			config[1] = internalName;
		} else {
			config[0] = internalName.substring(0, index);
			config[1] = internalName.substring(index + 1);
		}
		
		while (config[0] != null && config[0].startsWith("/")) {
			config[0] = config[0].substring(1);
		}
		
		return config;
	}

	private SCConfiguration createInitialConfigData() {
		SCConfiguration configuration = new SCConfiguration();
		configuration.appConfData = new SCApplicationConfiguration();
		configuration.pluginConfData = new SCPluginConfiguration();
		configuration.regConfData = new SCRegionConfiguration();
		
		return configuration;
	}
		
	/**
	 * Initializes the built-in plugins under fixed global names, so getPlugin finds them before it
	 * looks at shared configuration. A plugin whose init fails is logged and left out of the map,
	 * and startup continues.
	 */
	private void initDefaultPlugins() {
		Properties props = new Properties();
		props.put("domain", constants.getRegSharingDomain().getFullName());
		props.put("appContext", appPrefix);
		
		Pluggable pluggable = new HeuristicLruEvictionPolicy();
		try {
			pluggable.init("/vmc/eviction/base_sc_lru_eviction_policy", props);
			this.initPluginMap.put("/vmc/eviction/base_sc_lru_eviction_policy", pluggable);
		} catch (PluginException ex) {
			cat.logThrowable(500, loc, "SVMCRT_CACHE", 40, "Cannot initialize plugin \"&2\" in application context \"&1\".",
				new Object [] {"/vmc/eviction/base_sc_lru_eviction_policy", appPrefix}, ex);
		}

		pluggable = new NullEvictionPolicy();
		try {
			pluggable.init("/vmc/storage/base_null_eviction_policy", props);
			this.initPluginMap.put("/vmc/storage/base_null_eviction_policy", pluggable);
		} catch (PluginException ex) {
			cat.logThrowable(500, loc, "SVMCRT_CACHE", 40, "Cannot initialize plugin \"&2\" in application context \"&1\".",
				new Object [] {"/vmc/storage/base_null_eviction_policy", appPrefix}, ex);
		}

		pluggable = new SCCopyOnlyStorage();
		try {
			pluggable.init("/vmc/storage/base_sc_copyonly_storage", props);
			this.initPluginMap.put("/vmc/storage/base_sc_copyonly_storage", pluggable);
		} catch (PluginException ex) {
			cat.logThrowable(500, loc, "SVMCRT_CACHE", 40, "Cannot initialize plugin \"&2\" in application context \"&1\".",
				new Object [] {"/vmc/storage/base_sc_copyonly_storage", appPrefix}, ex);
		}

		pluggable = new FastSCCopyOnlyStorage();
		try {
			pluggable.init("/vmc/storage/base_fast_sc_copyonly_storage", props);
			this.initPluginMap.put("/vmc/storage/base_fast_sc_copyonly_storage", pluggable);
		} catch (PluginException ex) {
			cat.logThrowable(500, loc, "SVMCRT_CACHE", 40, "Cannot initialize plugin \"&2\" in application context \"&1\".",
				new Object [] {"/vmc/storage/base_fast_sc_copyonly_storage", appPrefix}, ex);
		}

		pluggable = new FastSCMappableStorage();
		try {
			pluggable.init("/vmc/storage/base_fast_sc_mappable_storage", props);
			this.initPluginMap.put("/vmc/storage/base_fast_sc_mappable_storage", pluggable);
		} catch (PluginException ex) {
			cat.logThrowable(500, loc, "SVMCRT_CACHE", 40, "Cannot initialize plugin \"&2\" in application context \"&1\".",
				new Object [] {"/vmc/storage/base_fast_sc_mappable_storage", appPrefix}, ex);
		}

		pluggable = new SCMappableStorage();
		try {
			pluggable.init("/vmc/storage/base_sc_mappable_storage", props);
			this.initPluginMap.put("/vmc/storage/base_sc_mappable_storage", pluggable);
		} catch (PluginException ex) {
			cat.logThrowable(500, loc, "SVMCRT_CACHE", 40, "Cannot initialize plugin \"&2\" in application context \"&1\".",
				new Object [] {"/vmc/storage/base_sc_mappable_storage", appPrefix}, ex);
		}

		pluggable = new SoftHashMapStorage();
		try {
			pluggable.init("/vmc/storage/base_local_soft_hashmap_storage", props);
			this.initPluginMap.put("/vmc/storage/base_local_soft_hashmap_storage", pluggable);
		} catch (PluginException ex) {
			cat.logThrowable(500, loc, "SVMCRT_CACHE", 40, "Cannot initialize plugin \"&2\" in application context \"&1\".",
				new Object [] {"/vmc/storage/base_local_soft_hashmap_storage", appPrefix}, ex);
		}

		// The cache resource is registered only once per activation. The unlocked check avoids
		// taking the lock in the common case, and the check is repeated under the lock against
		// concurrent registration.
		final Reclaimable resource = new ResourceImpl(appPrefix);
		// Without an application manager, which exists only on engine type 1, no activation exists
		// and nothing is registered.
		Activation activation = (appManager != null) ? appManager.getCurrentActivation() : null;
		if (activation != null) {
			// register the cache resource with the current activation
			Resources resources = activation.getResources();
			// A resource that is already registered leaves this store without taking the lock.
			if (resources.getResource("CACHE", "Main") != null) {
				return;
			}
			
			final Activation activFinal = activation;
			confLock.executeLocked(new Runnable() {
				public void run() {
					Resources resources = activFinal.getResources();
					if (resources.getResource("CACHE", "Main") == null) {
						resources.addResource("CACHE", "Main", resource);
						loc.debugT("Registered cache resource \"CACHE\" \"Main\" for application context \"{0}\".",
							Args.set(appPrefix));
					}
				}
			});
		}
	}

	/**
	 * Maps lazily, then remaps whenever the held closure handle is no longer current. Callers
	 * therefore always see the latest published configuration, which can be null if none exists.
	 * Synchronized so that the confSc and currentConfiguration fields change together.
	 */
	private synchronized SCConfiguration getConfiguration() {
		if (this.currentConfiguration == null) {
			this.currentConfiguration = (SCConfiguration) this.confSc.map();
		}
		if (this.confSc.isCurrent() == false) {
			this.confSc =
				domain.getMappableSharedClosure(constants.getConfigScName());
			this.currentConfiguration = (SCConfiguration) this.confSc.map();
		}
		return this.currentConfiguration;
	}
	
	/**
	 * Any NotShareableException raised while creating a monitor is traced and turns into a null
	 * result.
	 */
	private SharedRegionMonitor getSharedMonitor(String region, int vmIndex, boolean create) {
		SharedRegionMonitor sharedMonitor = null;
		try {
			sharedMonitor = mapSharedMonitor(region, vmIndex, create);
		} catch (NotShareableException e) {
			loc.traceThrowableT(500, "Could not create Shared Monitor for region " + region, e);
		}
		return sharedMonitor;
	}
	
	/**
	 * Each VM has its own monitor closure, named with the "monitor" prefix followed by the VM
	 * index, such as "monitor3", inside the region's "statistics" sub-domain.
	 */
	private SharedRegionMonitor mapSharedMonitor(String region, int vmIndex, boolean create)
		throws NotShareableException {
		// get shared monitor
		MappableSharedClosure monitorClosure =
			constants.getRegSharingDomain(region)
				.getSharingDomain(SD_STATISTICS)
				.getMappableSharedClosure(SC_MONITOR + Integer.toString(vmIndex));

		SharedRegionMonitor sharedMonitor =
			new SharedRegionMonitor(
				region,
				vmIndex,
				monitorClosure);

		// map an existing monitor
		if (sharedMonitor.map() == false) {
			// A monitor is created only when mapping fails and create is true. Otherwise the
			// caller gets null.
			if (create == true) { // map failed -> create a new monitor
				sharedMonitor.create();
			} else {
				sharedMonitor = null;
			}
		}

		// return the monitor
		return sharedMonitor;
	}

	private class InsertConfiguration extends SharedLock.RunnableWithResult {
		
		InsertConfiguration(Object [] args) {
			super(args);
		}
		
		/**
		 * Runs under the configuration lock and publishes the copy only if the closure handle read
		 * before the lock is still current; returning false tells the caller's loop to re-read and
		 * rebuild its change. A NotShareableException is traced, not rethrown, and the result is
		 * still true, so the caller stops retrying in that case.
		 */
		public Object run(Object[] args) {
			MappableSharedClosure currentSc = (MappableSharedClosure)args[0];
			SCConfiguration configuration = (SCConfiguration)args[1];
			
			// A handle that is no longer current means another writer replaced the closure after
			// this copy was taken; writing now would drop that writer's change.
			if (currentSc.isCurrent() == false) {
				return new Boolean(false);
			}
			
			try {
				// A size of -1 stands for a closure that does not exist yet and counts as 0 here,
				// so the first creation adds its full size to the global eviction total. For
				// example, -1 then 4096 gives an increment of 4096.
				int oldSize = currentSc.getSize();
				if (oldSize == -1) {
					oldSize = 0;
				}
				currentSc.create(configuration);
				int newSize = currentSc.getSize();
				if (newSize < 0) {
					newSize = 0;
				}
				// Only the difference is booked, so the global total follows the closure's net
				// growth or shrinkage. For example, 5000 then 4200 books -800.
				int incr = newSize - oldSize;
				if (globalEviction != null && incr != 0) {
					globalEviction.increment(incr);
				}
			} catch (NotShareableException ex) {
				loc.traceThrowableT(500, "Cannot create configuration shared closure in application context \"{0}\".", Args.set(appPrefix), ex);
			}
			
			return new Boolean(true);
		}
	}
	
	private class UpdateGroupConfiguration extends SharedLock.RunnableWithResult {
		
		UpdateGroupConfiguration(Object [] args) {
			super(args);
		}
		
		/**
		 * Same optimistic publish as InsertConfiguration, applied to a region's group closure. The
		 * same size rules apply.
		 */
		public Object run(Object[] args) {
			MappableSharedClosure currentSc = (MappableSharedClosure)args[0];
			SCGroupConfiguration configuration = (SCGroupConfiguration)args[1];
			
			if (currentSc.isCurrent() == false) {
				return new Boolean(false);
			}
			
			try {
				int oldSize = currentSc.getSize();
				if (oldSize == -1) {
					oldSize = 0;
				}
				currentSc.create(configuration);
				int newSize = currentSc.getSize();
				if (newSize < 0) {
					newSize = 0;
				}
				int incr = newSize - oldSize;
				if (globalEviction != null && incr != 0) {
					globalEviction.increment(incr);
				}
			} catch (NotShareableException ex) {
				loc.traceThrowableT(500, "Cannot create group configuration shared closure in application context \"{0}\".", Args.set(appPrefix), ex);
			}
			
			return new Boolean(true);
		}
	}
}
