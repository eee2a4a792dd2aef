package com.sap.vmc.cache.impl.config;

import com.sap.vmc.cache.admin.PluginType;
import com.sap.vmc.cache.admin.RegionConfiguration;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.impl.SharedRegionMonitor;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.core.sharing.SharingDomain;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Interface <code>ConfigurationStore</code> holds the plugins, regions and groups of one
 * application context (cf. {@link SCConfigurationStore}).
 */
public interface ConfigurationStore {

	/**
	 * Metadata of a region: its configurations, the application configuration it comes from,
	 * its external name and, for a client copy, the client.
	 */
	public static class RegionMetaData implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * All fields are public and mutable, and travel with the serialized metadata.
		 */
		public RegionConfiguration regConf;
		public ElementConfiguration elmConf;
		public String appName;
		public String confName;
		public String extName;
		public String client;
		public long timeStamp;
	}

	/**
	 * Metadata of a plugin: its class, properties and type, and the application configuration
	 * it comes from.
	 */
	public static class PluginMetaData implements Serializable {
		private static final long serialVersionUID = 1L;

		public String className;
		public Properties props;
		public PluginType type;
		public String appName;
		public String confName;
	}

	public String getApplicationContext();

	public SharingDomain getRegSharingDomain(String region);

	/**
	 * CacheRegionImpl passes true to get the monitor of a region.
	 */
	public SharedRegionMonitor getSharedMonitor(String region, boolean create);

	public List getSharedMonitors(String region);

	public boolean existsAppConfiguration(String appName, String confName);

	public boolean insertAppConfiguration(String appName, String logicalName, Map plugins, Map regions)
		throws CacheException;

	public Map getAppNames();

	public boolean existsPlugin(String globalName);

	/**
	 * The region is passed along with the global plugin name; PluginException when the plugin
	 * cannot be handed out.
	 */
	public Pluggable getPlugin(String region, String globalName) throws PluginException;

	public boolean insertPlugin(String globalName, Pluggable plugin, PluginType type) throws CacheException;

	public void deletePlugin(String globalName);

	public Map getPluginMetaData();

	public boolean existsRegion(String region);

	/**
	 * Stores the given metadata under the region name.
	 */
	public void insertRegion(String region, RegionMetaData regMetaData) throws CacheException;

	/**
	 * Derives a region from baseRegion for a client and returns its metadata; CacheService passes
	 * a null client for a plain copy and treats a null result as failure.
	 */
	public RegionMetaData insertRegion(String region, String client, String baseRegion) throws CacheException;

	public void deleteRegion(String intRegionName);

	public Set getRegionSet();

	public RegionMetaData getRegionMetaData(String intRegionName);

	public Map getRegionMetaData();

	/**
	 * CacheRegionImpl asks with copy false.
	 */
	public RegionConfiguration getRegionConfiguration(String region, boolean copy);

	/**
	 * This overload takes an internal region name only; the three-argument one below names the
	 * group.
	 */
	public ElementConfiguration getGroupConfiguration(String intRegionName, boolean copy);

	/**
	 * Group names are looked up per region, so two regions may each have a group of the same name.
	 */
	public boolean existsGroup(String region, String group);

	public boolean insertGroup(String region, String group, ElementConfiguration config);

	public void updateGroupConfiguration(String region, String group, ElementConfiguration config);

	public ElementConfiguration getGroupConfiguration(String region, String group, boolean copy);

	public void deleteGroup(String region, String group);

	public Set getGroupSet(String region);

	/**
	 * Deletes the whole configuration of this application context.
	 */
	public void delete();
}
