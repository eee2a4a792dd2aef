/*
 * Presents the configuration of a single region (scopes, priority, size and count quotas, plugin
 * names and flags) held in a mapped shared closure. Each call is forwarded to the
 * RegionConfiguration found in the region metadata of the mapped SCConfiguration.
 * updateRegionConfiguration runs first in every accessor and remaps the closure when it is no
 * longer current or nothing is cached. Setters run the refresh and the write inside the shared
 * lock's executeLocked, while getters, equals and hashCode hold only this object's monitor. The
 * three plugin-name setters also shut down the region's previous plugin, looked up through the
 * ConfigurationStore, before storing the new name.
 */
package com.sap.vmc.cache.impl.config;

import com.sap.vmc.cache.admin.RegionConfiguration;
import com.sap.vmc.cache.core.QuotaLevel;
import com.sap.vmc.cache.core.RegionPriority;
import com.sap.vmc.cache.core.RegionScope;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.util.Map;

public class WrapperRegionConfigurationImpl implements RegionConfiguration
{
	// tracing
	static private final Location location = 
		Location.getLocation(WrapperRegionConfigurationImpl.class);

	//members for SharedClosure
	String region;
	/**
	 * Shared lock for writes to the mapped configuration. Each setter takes this object's monitor
	 * first and then this lock, always in that order.
	 */
	SharedLock lock;
	/**
	 * Closure whose map() must yield an SCConfiguration; every accessor checks it with isCurrent
	 * before use.
	 */
	MappableSharedClosure configSc;

	//members for SharedClosure
   RegionConfiguration regConf;

	// store, to retrieve plugin
	ConfigurationStore store;

	public WrapperRegionConfigurationImpl(String region, ConfigurationStore store,
			SharedLock confLock, MappableSharedClosure configSc)
	{
		this.region = region;
		this.store = store;
		this.lock  = confLock;
		this.configSc = configSc;
		// Resolves regConf right away. Failures are only traced, so construction succeeds even
		// when regConf stays null.
		updateRegionConfiguration();
	}

	public synchronized void setInvalidationScope(final RegionScope scope)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				// Refreshing inside the locked block makes the write land on the configuration
				// mapped at that moment, not on a reference cached before the closure changed.
				regConf.setInvalidationScope(scope);
			}
		});
	}

	public synchronized void setRegionPriority(final RegionPriority priority)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				regConf.setRegionPriority(priority);
			}
		});
	}

	public synchronized void setSizeQuota(final QuotaLevel level, final long size)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				regConf.setSizeQuota(level, size);
			}
		});
	}

	public synchronized void setSizeQuota(final QuotaLevel level, final int size)
	{
      // Widens to long and reuses the long overload, for example 1024 becomes 1024L. The monitor
      // is reentrant, so calling another synchronized method of this object does not block.
      setSizeQuota(level, (long) size);
	}

	public synchronized void setSizeQuota(final Map levels)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				regConf.setSizeQuota(levels);
			}
		});
	}

	public synchronized void setCountQuota(final QuotaLevel level, final int count)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				regConf.setCountQuota(level, count);
			}
		});
	}

	public synchronized void setCountQuota(final Map levels)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				regConf.setCountQuota(levels);
			}
		});
	}

	public synchronized void setEvictionPolicyName(final String evictionPolicyName)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				// Reads the current name before replacing it, so the plugin registered for this
				// region under that name can be shut down first. With no previous name (null),
				// nothing is shut down.
				String oldPluginName = regConf.getEvictionPolicyName();
				if (oldPluginName != null) {
					try {
						Pluggable plugin = store.getPlugin(region, oldPluginName);
						// A PluginException from getPlugin or shutdown is swallowed, so the new
						// name is still set when the old plugin cannot be reached.
						plugin.shutdown();
					}
					catch (PluginException ex) {
						// old plugin has no longer to be stopped
					}
				}
				try {
					// A CacheException from the wrapped setter is only traced at severity 500 and
					// never reaches the caller.
					regConf.setEvictionPolicyName(evictionPolicyName);
				}
				catch (CacheException ex) {
					location.traceThrowableT(500,
							"Unexpected exception during update" +
							"of eviction policy name.", ex);
				}
			}
		});
	}

	public synchronized void setStoragePluginName(final String storagePluginName )
	{
		lock.executeLocked(new Runnable() {
			public void run()
			{
				updateRegionConfiguration();
				// Same order as for the eviction policy: look up and shut down the plugin under
				// the old storage name, then store the new name, tracing any CacheException.
				String oldPluginName = regConf.getStoragePluginName();
				if (oldPluginName != null) {
					try {
						Pluggable plugin = store.getPlugin(region, oldPluginName);
						plugin.shutdown();
					}
					catch (PluginException ex) {
						// old plugin has no longer to be stopped
					}
				}
				try {
					regConf.setStoragePluginName(storagePluginName);
				}
				catch (CacheException ex) {
					location.traceThrowableT(500,
							"Unexpected exception during update" +
							"of storage plugin name.", ex);
				}
			}
		});
	}

	public synchronized void setCacheReaderName(final String cacheReaderName)
	{
		lock.executeLocked(new Runnable() {
			public void run()
			{
				updateRegionConfiguration();
				// Same order as the other plugin setters, applied to the cache reader plugin of
				// this region.
				String oldPluginName = regConf.getCacheReaderName();
				if (oldPluginName != null) {
					try {
						Pluggable plugin = store.getPlugin(region, oldPluginName);
						plugin.shutdown();
					}
					catch (PluginException ex) {
						// old plugin has no longer to be stopped
					}
				}
				try {
					regConf.setCacheReaderName(cacheReaderName);
				}
				catch (CacheException ex) {
					location.traceThrowableT(500,
							"Unexpected exception during update" +
							"of cache reader name.", ex);
				}
			}
		});
	}

	public synchronized void setTraceMode(final boolean flag)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				regConf.setTraceMode(flag);
			}
		});
	}

	public synchronized void setSynchronous(final boolean flag)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				regConf.setSynchronous(flag);
			}
		});
	}

	public synchronized void setStoreReaderMiss(final boolean storeReaderMiss)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				regConf.setStoreReaderMiss(storeReaderMiss);
			}
		});
	}

	public synchronized void setClientDependent(final boolean clientDependent)
	{
		lock.executeLocked(new Runnable() {
			public void run() 
			{
				updateRegionConfiguration();
				regConf.setClientDependent(clientDependent);
			}
		});
	}

	/**
	 * Getters refresh without taking the shared lock. They read whatever the mapped closure holds
	 * at that moment, guarded only by this object's monitor.
	 */
	public synchronized RegionScope getRegionScope()
	{
		updateRegionConfiguration();
		return regConf.getRegionScope();
	}

	public synchronized RegionPriority getRegionPriority()
	{
		updateRegionConfiguration();
		return regConf.getRegionPriority();
	}

	public synchronized RegionScope getInvalidationScope()
	{
		updateRegionConfiguration();
		return regConf.getInvalidationScope();
	}

	/**
	 * Delegates directly. How a quota set through the long overload is reported as an int is
	 * decided by the wrapped configuration, and getSizeQuotaLong reads the same quota as a long.
	 */
	public synchronized int getSizeQuota(QuotaLevel level)
	{
		updateRegionConfiguration();
		return regConf.getSizeQuota(level);
	}

	public synchronized long getSizeQuotaLong( QuotaLevel level)
	{
		updateRegionConfiguration();
		return regConf.getSizeQuotaLong(level);
	}

	public synchronized int getCountQuota(QuotaLevel level) 
	{
		updateRegionConfiguration();
		return regConf.getCountQuota(level);
	}

	public synchronized int getId()
	{
		updateRegionConfiguration();
		return regConf.getId();
	}

	public synchronized boolean getTraceMode()
	{
		updateRegionConfiguration();
		return regConf.getTraceMode();
	}

	public synchronized boolean isSynchronous()
	{
		updateRegionConfiguration();
		return regConf.isSynchronous();
	}

	public synchronized boolean isStoreReaderMiss()
	{
		updateRegionConfiguration();
		return regConf.isStoreReaderMiss();
	}

	public synchronized boolean isClientDependent()
	{
		updateRegionConfiguration();
		return regConf.isClientDependent();
	}

	public synchronized String getStoragePluginName()
	{
		updateRegionConfiguration();
		return regConf.getStoragePluginName();
	}

	public synchronized String getEvictionPolicyName()
	{
		updateRegionConfiguration();
		return regConf.getEvictionPolicyName();
	}

	public synchronized String getCacheReaderName()
	{
		updateRegionConfiguration();
		return regConf.getCacheReaderName();
	}

	/**
	 * Equality and hash code are those of the currently mapped region configuration. anObject is
	 * passed on unchanged, without unwrapping.
	 */
	public synchronized boolean equals(Object anObject)
	{
		updateRegionConfiguration();
		return regConf.equals(anObject);
	}

	public synchronized int hashCode()
	{
		updateRegionConfiguration();
		return regConf.hashCode();
	}

	// re-maps the shared configuration if it is outdated or not yet loaded
	private void updateRegionConfiguration()
	{
		if (!configSc.isCurrent())
		{ 
			// Drops the stale mapping and clears regConf so the block below resolves it again.
			configSc.delete();
			regConf = null;
		}

		if (regConf == null)
		{
			// There is no group path here: the closure is always cast to SCConfiguration and the
			// region is looked up by name. For example, region "r" resolves to
			// regionConfig.getRegionMetaData("r").regConf.
			SCConfiguration configuration = (SCConfiguration)configSc.map();
			if (configuration == null) {
				// Each failed lookup step traces a fresh Throwable for its stack and returns with
				// regConf null, so the next accessor call retries the whole resolution.
				Throwable ex = new Throwable();
				location.traceThrowableT(500,
						"The region configuration of region {0} could not be mapped.",
						Args.set(region), ex);
				return;
			}

			SCRegionConfiguration regionConfig = configuration.regConfData;
			if (regionConfig == null) {
				Throwable ex = new Throwable();
				location.traceThrowableT(500,
						"The region configuration of region {0} has no regConfData.",
						Args.set(region), ex);
				return;
			}
			ConfigurationStore.RegionMetaData regMetaData = regionConfig.getRegionMetaData(region);
			if (regMetaData == null) {
				Throwable ex = new Throwable();
				location.traceThrowableT(500,
						"The region configuration of region {0} has no regMetaData.",
						Args.set(region), ex);
				return;
			}

			regConf = regMetaData.regConf;
			// A null regConf is stored as is and only traced, so the next call enters the
			// resolution block again.
			if (regConf == null) {
				Throwable ex = new Throwable();
				location.traceThrowableT(500,
						"The regMetaData of region {0} has no regConf data.",
						Args.set(region), ex);
			}
		}
	}
}
