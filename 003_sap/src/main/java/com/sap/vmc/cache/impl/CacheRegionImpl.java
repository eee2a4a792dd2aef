package com.sap.vmc.cache.impl;

import com.sap.vmc.cache.CacheFacade;
import com.sap.vmc.cache.CacheGroup;
import com.sap.vmc.cache.CacheRegion;
import com.sap.vmc.cache.core.ElementConfigurationInfo;
import com.sap.vmc.cache.core.RegionConfigurationInfo;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.impl.config.ConfigurationStore;
import com.sap.vmc.cache.spi.policy.EvictionPolicy;
import com.sap.vmc.cache.spi.resource.CacheReader;
import com.sap.vmc.cache.spi.storage.StoragePlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * A cache region of one application context: it holds the storage plugin, eviction policy and
 * cache reader that its configuration names, and hands out its groups. The default group is the
 * region's cache facade.
 */
public class CacheRegionImpl implements CacheRegion {

	protected final String name;

	protected final ConfigurationStore configStore;

	protected final StoragePlugin storagePlugin;

	protected final EvictionPolicy evictionPolicy;

	protected final CacheReader cacheReader;

	private RegionConfigurationInfo regionConfigurationInfo;

	private CacheFacade facade;

	/** Map<String,CacheGroup> of the named groups handed out so far. */
	private final Map groups = new HashMap();

	/**
	 * Gets the plugins named by the region's configuration from the configuration store.
	 */
	public CacheRegionImpl(String name, ConfigurationStore configStore) throws PluginException {
		this.name = name;
		this.configStore = configStore;
		// The name and store are set before this call because getRegionConfigurationInfo reads
		// both, and the plugin names below come from the configuration it returns.
		RegionConfigurationInfo regInfo = getRegionConfigurationInfo();
		this.storagePlugin = (StoragePlugin) configStore.getPlugin(name, regInfo.getStoragePluginName());
		this.evictionPolicy = (EvictionPolicy) configStore.getPlugin(name, regInfo.getEvictionPolicyName());
		String readerName = regInfo.getCacheReaderName();
		// A region without a cache reader keeps null here; the storage plugin and eviction policy
		// are always looked up.
		this.cacheReader = (readerName == null) ? null : (CacheReader) configStore.getPlugin(name, readerName);
	}

	/**
	 * The region's configuration as it is stored now (every access reads the shared data).
	 */
	public synchronized RegionConfigurationInfo getRegionConfigurationInfo() {
		// Read from the store with copy false on the first call and kept for all later calls.
		if (regionConfigurationInfo == null) {
			regionConfigurationInfo = configStore.getRegionConfiguration(name, false);
		}
		return regionConfigurationInfo;
	}

	public synchronized CacheFacade getCacheFacade() {
		if (facade == null) {
			// The facade is the group with a null name, created once per region object.
			facade = new CacheGroupImpl(this, null, configStore);
		}
		return facade;
	}

	public synchronized CacheGroup getCacheGroup(String groupName) {
		CacheGroup group = (CacheGroup) groups.get(groupName);
		// A group handed out before is reused only while the store still knows its name; otherwise
		// a new group object replaces it in the map.
		if (group == null || !configStore.existsGroup(name, groupName)) {
			group = new CacheGroupImpl(this, groupName, configStore);
			groups.put(groupName, group);
		}
		return group;
	}

	public Set getCacheGroupNames() {
		return configStore.getGroupSet(name);
	}

	/**
	 * Removes the objects of the group and then the group itself.
	 */
	public synchronized void removeCacheGroup(String groupName) {
		// Objects are removed only for a group the store knows; the map entry and the store entry
		// are deleted either way. getCacheGroup takes the same monitor, which Java lets this
		// thread enter again.
		if (configStore.existsGroup(name, groupName)) {
			getCacheGroup(groupName).remove(true);
		}
		groups.remove(groupName);
		configStore.deleteGroup(name, groupName);
	}

	public ElementConfigurationInfo getElementConfigurationInfo(String groupName) {
		return configStore.getGroupConfiguration(name, groupName, false);
	}

	/**
	 * The request monitor of this region in this VM.
	 */
	public RequestMonitor getRequestMonitor() {
		return configStore.getSharedMonitor(name, true).getRequestMonitor();
	}
}
