/*
 * Manages the entries of one group within a cache region and sits between callers and the region's
 * storage plugin, eviction policy and optional cache reader. Every write runs under a per-key lock
 * from LockerHook on the region's sharing domain and stores through the storage plugin. It then
 * reports size changes to the eviction policy and to the process-wide global eviction policy when
 * one exists, runs quota-based eviction and flushes the plugin. Reads go to the plugin first and
 * ask the eviction policy whether the entry is still valid. On a miss they fall back to the cache
 * reader, whose results are stored back, including a sentinel for read misses when the region
 * enables that. A shared set of keys currently being loaded lets concurrent readers wait instead
 * of calling the reader themselves when the reader has a positive timeout, and request and region
 * monitors count hits, misses and evictions along the way.
 */
package com.sap.vmc.cache.impl;

import com.sap.vmc.cache.CacheGroup;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.core.ElementConfigurationInfo;
import com.sap.vmc.cache.core.QuotaLevel;
import com.sap.vmc.cache.core.RegionConfigurationInfo;
import com.sap.vmc.cache.core.RegionScope;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.impl.config.ConfigurationStore;
import com.sap.vmc.cache.impl.config.ElementConfigurationImpl;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicy;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicyFactory;
import com.sap.vmc.cache.impl.util.LockerHook;
import com.sap.vmc.cache.spi.policy.EvictionPolicy;
import com.sap.vmc.cache.spi.resource.CacheObject;
import com.sap.vmc.cache.spi.resource.CacheObjectImpl;
import com.sap.vmc.cache.spi.resource.CacheReader;
import com.sap.vmc.cache.spi.storage.StoragePlugin;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.OutOfSharedMemoryError;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * This class holds methods to store, retrieve and remove cached objects from a
 * <code>CacheGroup</code> of a specific <code>CacheRegion</code> according to
 * the policies associated with the <code>CacheGroup</code>. This class acts as
 * the manager of cached data and should be the central entry to access cached
 * objects.
 * </p>
 */
public class CacheGroupImpl implements CacheGroup {
	/*
	 * LOCATIONS
	 */
	private static final Location loc = Location.getLocation(CacheGroupImpl.class);

	/*
	 * CONSTANTS
	 */
	private static final Object READ_MISS_ENTRY = HashMap.class;

	/**
	 * Message template traced when the flush after a single-key remove or invalidate fails; the
	 * placeholders take region, group and key in that order.
	 */
	private static final String ERROR_REMOVE = "Unexpected error during a remove operation (region=<{0}>, group=<{1}>, key=<{2}>).";

	/**
	 * Message template traced when the single flush at the end of a bulk remove or invalidate
	 * fails; only the region name fills it.
	 */
	private static final String ERROR_FLUSH_REMOVE = "Unexpected error during a flush() operation while performing a remove() or an invalidate() operation (region=<{0}>).";

	/**
	 * Created only when SystemInfo reports engine type 1 or 2, otherwise null; every call site
	 * below checks for null before passing size increments or asking it to evict.
	 */
	private static final GlobalEvictionPolicy globalEviction = (SystemInfo.getEngineType() == 1
			|| SystemInfo.getEngineType() == 2) ? GlobalEvictionPolicyFactory.get() : null;

	/**
	 * One request monitor shared by all groups; _remove reads its state, where 1 counts a removal
	 * as background eviction and 2 as on-put eviction.
	 */
	private static final RequestMonitor monitor = CacheService.getRequestMonitor();

	/*
	 * MONITORING
	 */
	protected SharedRegionMonitor regionMonitor = null;

	/**
	 * Taken from regionMonitor in the constructor; counts the same gets and evictions as the
	 * static monitor, but for this region only.
	 */
	protected RequestMonitor regionRequestMonitor = null;

	/*
	 * CACHE PLUGS
	 */
	private final CacheRegionImpl region;

	/**
	 * Copied from the region so that every configuration-store lookup is keyed by it.
	 */
	private final String regionName;

	/**
	 * Never null: a null constructor argument becomes the literal "_Default", which the methods
	 * below test to route calls to the plugin's overloads without a group name.
	 */
	private final String groupName;

	/**
	 * Supplies group configurations, the region's sharing domain and monitor, and the plug-in
	 * metadata from which cache reader properties are read.
	 */
	private final ConfigurationStore store;

	private final StoragePlugin storagePlugin;

	private final EvictionPolicy evictionPolicy;

	/**
	 * May be null, in which case misses return null and nothing is loaded or stored as a read
	 * miss.
	 */
	private final CacheReader cacheReader;

	/*
	 * ACCESS
	 */
	private final boolean localStore;

	/**
	 * Sharing domain of the region; it is the scope for every per-key lock and also holds the
	 * closure with the keys currently being loaded by the reader.
	 */
	private final SharingDomain regionDomain;

	/*
	 * CONSTRUCTORS
	 */
	public CacheGroupImpl(CacheRegionImpl region, String groupName, ConfigurationStore store) {
		// Plugins are taken from the region, so all groups of one region share the same storage
		// plugin, eviction policy and cache reader.
		this.region = region;
		this.regionName = region.name;
		this.store = store;
		this.storagePlugin = region.storagePlugin;
		this.evictionPolicy = region.evictionPolicy;
		this.cacheReader = region.cacheReader;

		// True when the plugin's scope byte equals the local scope; it is handed to every per-key
		// LockerHook call.
		this.localStore = this.storagePlugin.getScope() == RegionScope.SCOPE_LOCAL.toByte();

		// A named group not yet in the store gets a configuration built from the region's default
		// group configuration; an existing group keeps what is stored for it, and the default
		// group needs no entry.
		if (groupName != null && !(store.existsGroup(regionName, groupName))) {
			ElementConfiguration defConf = store.getGroupConfiguration(regionName, false);

			ElementConfigurationImpl elmConfig = new ElementConfigurationImpl(defConf);
			store.insertGroup(regionName, groupName, elmConfig);
		}

		this.groupName = (groupName == null) ? "_Default" : groupName;
		// The plugin reports a size change for registering the group, which is forwarded to the
		// global eviction policy only when non-zero.
		int incr = storagePlugin.insertGroup(this.groupName);

		if (globalEviction != null && incr != 0) {
			globalEviction.increment(incr);
		}

		regionDomain = store.getRegSharingDomain(regionName);

		/**
		 * add the serving process's VM index to the list of VM indexes for this
		 * region
		 */
		this.regionMonitor = store.getSharedMonitor(regionName, true);
		// The region monitor is created in the store if needed (the true flag), and its request
		// monitor is kept for per-region counting.
		this.regionRequestMonitor = this.regionMonitor.getRequestMonitor();

		// The shared monitor may be absent; when present it is told the VM index of this region's
		// monitor.
		SharedMonitor sharedMonitor = CacheService.getSharedMonitor();
		if (sharedMonitor != null) {
			int vmIndex = this.regionMonitor.getVmIndex();
			sharedMonitor.addVmIndex(vmIndex);
		}
	}

	/*
	 * METHODS
	 */
	/*
	 * PUT
	 */
	public void put(String key, Object cachedObject) throws CacheException {
		// Region settings supply the defaults: the synchronous flag from the region configuration,
		// and invalidation suppressed when the invalidation scope is SCOPE_NONE.
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();
		boolean suppressInvalidation = regInfo.getInvalidationScope().equals(RegionScope.SCOPE_NONE);

		put(key, cachedObject, regInfo.isSynchronous(), suppressInvalidation);
	}

	/**
	 * Stores each entry under its own key lock, keeping attributes already stored for the key,
	 * runs the eviction checks after each entry and flushes once after all of them.
	 */
	public void put(Map keyToObject) throws CacheException {
		if (keyToObject == null) {
			throw new NullPointerException("The parameter \"keyToObject\" is null");
		}

		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();
		final boolean suppressInvalidation = regInfo.getInvalidationScope().equals(RegionScope.SCOPE_NONE);

		Iterator entries = keyToObject.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			final String key = (String) entry.getKey();

			try {
				/*
				 * final tmp vars for anon class
				 */
				final Map.Entry entry_ = entry;
				final RegionConfigurationInfo regInfo__ = regInfo;

				// The region configuration is read once before the loop, so every entry uses the
				// same synchronous and invalidation flags.
				LockerHook.executeLockedWithException(regionDomain, key, localStore,
						new LockerHook.RunnableWithException() {
							public Object run(Object args[]) throws CacheException {
								_put(key, entry_.getValue(), null, false, regInfo__.isSynchronous(), suppressInvalidation);
								return null;
							}
						});
			} catch (CacheException ex) {
				// A CacheException, for example a null key or value, ends the loop; entries stored
				// before it remain and the final flush is not reached.
				throw ex;
			} catch (OutOfSharedMemoryError ex) {
				/*
				 * delete the whole shck to release the space
				 */
				remove(key);
				// The key whose store ran out of shared memory is removed to free its space, and
				// the method returns: later entries are not stored, and only remove(key) flushes.
				return;
			}

			// State 2 makes removals reached during the following eviction work count as on-put
			// eviction in _remove; the state goes back to 0 afterwards.
			monitor.setState(2);
			checkEviction();
			if (globalEviction != null) {
				globalEviction.checkEviction();
			}

			monitor.setState(0);
		}

		// One flush for the whole map, after every entry has been stored and checked for eviction.
		storagePlugin.flush();
	}

	/**
	 * Single-key form of the same sequence: lock the key, store it keeping existing attributes,
	 * evict if quotas require it, then flush.
	 */
	public void put(String key, Object cachedObject, boolean synchronous, boolean suppressInvalidation)
			throws CacheException {
		try {
			/*
			 * final tmp vars for anon class
			 */
			final Object cachedObject_ = cachedObject;
			final boolean synchronous_ = synchronous;
			final boolean suppressInvalidation_ = suppressInvalidation;

			LockerHook.executeLockedWithException(regionDomain, key, localStore, new LockerHook.RunnableWithException() {
				public Object run(Object args[]) throws CacheException {
					_put(key, cachedObject_, null, false, synchronous_, suppressInvalidation_);
					return null;
				}
			});
		} catch (CacheException ex) {
			throw ex;
		} catch (OutOfSharedMemoryError ex) {
			/*
			 * delete the whole shck to release the space
			 */
			remove(key);
			// After the out-of-memory removal no eviction check or extra flush runs.
			return;
		}

		monitor.setState(2);
		checkEviction();
		if (globalEviction != null) {
			globalEviction.checkEviction();
		}

		monitor.setState(0);
		// The flush comes only after both eviction checks have run.
		storagePlugin.flush();
	}

	/**
	 * Unlike put(Map), this goes through the attribute-taking path with no attribute map, so each
	 * entry is stored with insertAttributes true and null attributes.
	 */
	public void put(Map keyToObject, boolean synchronous, boolean suppressInvalidation) throws CacheException {
		put(keyToObject, null, synchronous, suppressInvalidation);
	}

	/**
	 * Same region defaults as put(key, cachedObject), but the attribute map is passed along.
	 */
	public void put(String key, Object cachedObject, Map attributes) throws CacheException {
		RegionConfigurationInfo regInfo = this.region.getRegionConfigurationInfo();
		boolean suppressInvalidation = regInfo.getInvalidationScope().equals(RegionScope.SCOPE_NONE);

		put(key, cachedObject, attributes, regInfo.isSynchronous(), suppressInvalidation);
	}

	public void put(Map keyToObject, Map keyToAttributes) throws CacheException {
		RegionConfigurationInfo regInfo = this.region.getRegionConfigurationInfo();
		boolean suppressInvalidation = regInfo.getInvalidationScope().equals(RegionScope.SCOPE_NONE);

		put(keyToObject, keyToAttributes, regInfo.isSynchronous(), suppressInvalidation);
	}

	/**
	 * insertAttributes is true here, so the given map, even a null one, goes to the plugin's
	 * attribute-taking put instead of the variant that keeps stored attributes.
	 */
	public void put(String key, Object cachedObject, Map attributes, boolean synchronous, boolean suppressInvalidation)
			throws CacheException {
		try {
			/*
			 * final tmp vars for anon class
			 */
			final Object cachedObject_ = cachedObject;
			final Map attributes_ = attributes;
			final boolean synchronous_ = synchronous;
			final boolean suppressInvalidation_ = suppressInvalidation;

			LockerHook.executeLockedWithException(regionDomain, key, localStore, new LockerHook.RunnableWithException() {
				public Object run(Object args[]) throws CacheException {
					_put(key, cachedObject_, attributes_, true, synchronous_, suppressInvalidation_);
					return null;
				}
			});
		} catch (CacheException ex) {
			throw ex;
		} catch (OutOfSharedMemoryError ex) {
			/*
			 * delete the whole shck to release the space
			 */
			remove(key);
			return;
		}

		monitor.setState(2);
		checkEviction();
		if (globalEviction != null) {
			globalEviction.checkEviction();
		}

		monitor.setState(0);
		storagePlugin.flush();
	}

	/**
	 * Attributes are looked up per key in keyToAttributes; a null keyToAttributes gives every
	 * entry null attributes, and a value that is not a Map fails the cast.
	 */
	public void put(Map keyToObject, Map keyToAttributes, boolean synchronous, boolean suppressInvalidation)
			throws CacheException {
		if (keyToObject == null) {
			throw new NullPointerException("The parameter \"keyToObject\" is null");
		}

		Iterator entries = keyToObject.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			final String key = (String) entry.getKey();
			final Map attributes = (keyToAttributes == null) ? null : (Map) keyToAttributes.get(entry.getKey());

			try {
				/*
				 * final tmp vars for anon class
				 */
				final Map.Entry entry_ = entry;
				final boolean synchronous_ = synchronous;
				final boolean suppressInvalidation_ = suppressInvalidation;

				LockerHook.executeLockedWithException(regionDomain, key, localStore,
						new LockerHook.RunnableWithException() {
							public Object run(Object args[]) throws CacheException {
								_put(key, entry_.getValue(), attributes, true, synchronous_, suppressInvalidation_);
								return null;
							}
						});
			} catch (CacheException ex) {
				throw ex;
			} catch (OutOfSharedMemoryError ex) {
				/*
				 * delete the whole shck to release the space
				 */
				remove(key);
				return;
			}

			monitor.setState(2);
			checkEviction();
			if (globalEviction != null) {
				globalEviction.checkEviction();
			}

			monitor.setState(0);
		}

		storagePlugin.flush();
	}

	/*
	 * PUT ATTRIBUTES
	 */
	public void putAttributes(String key, Map attributes) throws CacheException {
		// Changes only the attributes of the key, under its lock, and then runs eviction and flush
		// as a put does, because _putAttributes reports the size change to the eviction policy.
		try {
			final Map attributes_ = attributes;

			LockerHook.executeLockedWithException(regionDomain, key, localStore, new LockerHook.RunnableWithException() {
				public Object run(Object args[]) throws CacheException {
					_putAttributes(key, attributes_);
					return null;
				}
			});
		} catch (CacheException ex) {
			throw ex;
		} catch (OutOfSharedMemoryError ex) {
			/*
			 * delete the whole shck to release the space
			 */
			remove(key);
			return;
		}

		monitor.setState(2);
		checkEviction();
		if (globalEviction != null) {
			globalEviction.checkEviction();
		}

		monitor.setState(0);
		storagePlugin.flush();
	}

	/**
	 * Bulk attribute update: every value must be a Map or null, each key is updated under its own
	 * lock, and a single flush follows the loop.
	 */
	public void putAttributes(Map keyToAttributes) throws CacheException {
		if (keyToAttributes == null) {
			throw new NullPointerException("The parameter \"keyToAttributes\" is null");
		}

		Iterator entries = keyToAttributes.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry entry = (Map.Entry) entries.next();
			final String key = (String) entry.getKey();

			// The type check happens per entry before locking; a null value passes and is handed
			// on as null attributes, and a non-Map value stops the loop after earlier keys were
			// already updated.
			if (entry.getValue() != null && !(entry.getValue() instanceof Map)) {
				throw new IllegalArgumentException("The value of key \"" + entry.getKey() + "\" is not of "
						+ "type java.util.Map");
			}

			try {
				/*
				 * new final tmp vars for anon class
				 */
				final Map.Entry entry_ = entry;

				LockerHook.executeLockedWithException(regionDomain, key, localStore,
						new LockerHook.RunnableWithException() {
							public Object run(Object args[]) throws CacheException {
								_putAttributes(key, (Map) (entry_.getValue()));
								return null;
							}
						});
			} catch (CacheException ex) {
				throw ex;
			} catch (OutOfSharedMemoryError ex) {
				/*
				 * delete the whole shck to release the space
				 */
				remove(key);
				return;
			}

			monitor.setState(2);
			checkEviction();
			if (globalEviction != null) {
				globalEviction.checkEviction();
			}

			monitor.setState(0);
		}

		storagePlugin.flush();
	}

	/*
	 * GET
	 */
	public Object get(String key) {
		return get(key, false);
	}

	public Object get(String key, Object args) {
		return get(key, args, false);
	}

	public Object get(String key, boolean copy) {
		return get(key, null, copy);
	}

	public Object get(String key, Object args, boolean copy) {
		// Resolves in three ways: a plugin miss calls the cache reader; a hit that the eviction
		// policy rejects is invalidated and then reloaded through the reader; a valid hit is
		// returned, with the read-miss sentinel turned into null.
		if (key == null) {
			throw new NullPointerException("The parameter \"key\" is null");
		}

		// Keys made only of whitespace, such as "  ", are rejected here as in every key-taking
		// method of this class.
		if (key.trim().length() == 0) {
			throw new IllegalArgumentException("Trimmed parameter \"key\" is the empty string");
		}

		Object retValue = storagePlugin.get(key, copy);

		/*
		 * monitoring
		 */
		if (!regionMonitor.isInUpdateQueue()) {
			// The region monitor is queued for a shared update only if it is not already waiting,
			// so repeated gets add it once.
			CacheService.addSharedRegionMonitor(regionMonitor);
		}

		if (retValue == null) {
			monitor.incrementGetOperations(false);
			this.regionRequestMonitor.incrementGetOperations(false);

			/*
			 * call supplier, attempt to fetch object
			 */
			CacheObject tmp = _getFromCacheReader(key, args);
			// No reader, no reader result, or a result with a null value all yield null.
			return (tmp != null) ? tmp.getValue() : null;
		}

		// The policy decides validity on access; a false answer is counted as a failed get even
		// though the plugin returned a value.
		boolean isValid = evictionPolicy.onAccess(key);
		if (!isValid) {
			monitor.incrementGetOperations(false);
			this.regionRequestMonitor.incrementGetOperations(false);

			// invalidate(key) flushes before the reader is asked, so the reloaded value replaces
			// an entry that was already cleared.
			invalidate(key);

			/*
			 * call supplier, attempt to fetch object
			 */
			CacheObject tmp = _getFromCacheReader(key, args);
			return (tmp != null) ? tmp.getValue() : null;
		} else {
			monitor.incrementGetOperations(true);
			this.regionRequestMonitor.incrementGetOperations(true);

			// The sentinel READ_MISS_ENTRY marks a key the reader already failed to load; it
			// counts as a hit and yields null, so the reader is not called again for that key.
			return (retValue == READ_MISS_ENTRY) ? null : retValue;
		}
	}

	public Map get(Set keySet) {
		return get(keySet, false);
	}

	/**
	 * Looks up every key without the reader first, then asks the reader once for all keys that
	 * were missing or invalid.
	 */
	public Map get(Set keySet, boolean copy) {
		if (keySet == null) {
			throw new NullPointerException("The parameter \"keySet\" is null");
		}

		Map result = new HashMap();
		Iterator it = keySet.iterator();
		Object cachedObject = null;
		Map keysNotFound = new HashMap();

		while (it.hasNext()) {
			String key = (String) it.next();
			cachedObject = getWithoutCacheReader(key, copy);

			// A read-miss sentinel is left out of the result, and because it is not null it is not
			// sent to the reader either.
			if (cachedObject != null && cachedObject != READ_MISS_ENTRY) {
				result.put(key, cachedObject);
			}

			// Only true misses (null) are collected; their map value is null, so the reader gets
			// no per-key argument.
			if (cachedObject == null) {
				keysNotFound.put(key, null);
			}
		}

		/*
		 * call supplier, attempt to fetch objects
		 */
		getFromCacheReader(keysNotFound, result, false);

		return result;
	}

	/**
	 * Same as the Set variant, but each key's map value is kept as the reader argument for that
	 * key.
	 */
	public Map get(Map keys, boolean copy) {
		Map result = new HashMap();

		Iterator it = keys.entrySet().iterator();
		Object cachedObject = null;
		Map keysNotFound = new HashMap();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			cachedObject = getWithoutCacheReader(key, copy);

			if (cachedObject != null && cachedObject != READ_MISS_ENTRY) {
				result.put(key, cachedObject);
			}

			if (cachedObject == null) {
				// The entry value from the caller's map travels to the reader as that key's
				// argument.
				keysNotFound.put(key, entry.getValue());
			}
		}

		/*
		 * call supplier, attempt to fetch objects
		 */
		getFromCacheReader(keysNotFound, result, false);

		return result;
	}

	public Map get(Map keys) {
		return get(keys, false);
	}

	/*
	 * GET ATTRIBUTES
	 */
	public Map getAttributes(String key) {
		return getAttributes(key, null, false);
	}

	public Map getAttributes(String key, boolean copy) {
		return getAttributes(key, null, copy);
	}

	public Map getAttributes(String key, Object args) {
		return getAttributes(key, args, false);
	}

	public Map getAttributes(String key, Object args, boolean copy) {
		// Reads attributes straight from the plugin for this group; unlike get, there is no
		// eviction-policy check and no monitor counting.
		if (key == null) {
			throw new NullPointerException("The parameter \"key\" is null");
		}

		if (key.trim().length() == 0) {
			throw new IllegalArgumentException("Trimmed parameter \"key\" is the empty string");
		}

		Map retValue = storagePlugin.getAttributes(this.groupName, key, copy);

		if (retValue == null) {
			/*
			 * call supplier, attempt to fetch attributes
			 */
			CacheObject obj = _getFromCacheReader(key, args);

			// On a miss the reader is called, which may also store the loaded value; its
			// attributes are returned unless it reports NO_ATTRIBUTE_UPDATE, in which case null is
			// returned.
			if (obj != null && obj.getAttributes() != CacheObject.NO_ATTRIBUTE_UPDATE) {
				retValue = obj.getAttributes();
			}
		}

		return retValue;
	}

	public Map getAttributes(Set keySet) {
		return getAttributes(keySet, false);
	}

	/**
	 * Keys without stored attributes are collected and fetched from the reader with attr true, so
	 * reader results add attributes only, not values.
	 */
	public Map getAttributes(Set keySet, boolean copy) {
		if (keySet == null) {
			throw new NullPointerException("The parameter \"keySet\" is null");
		}

		Map result = new HashMap();
		Iterator it = keySet.iterator();
		Object attributes = null;
		Map keysNotFound = new HashMap();

		while (it.hasNext()) {
			String key = (String) it.next();
			attributes = storagePlugin.getAttributes(this.groupName, key, copy);

			if (attributes != null) {
				result.put(key, attributes);
			} else {
				keysNotFound.put(key, null);
			}
		}

		/*
		 * call supplier, attempt to fetch objects
		 */
		getFromCacheReader(keysNotFound, result, true);

		return result;
	}

	public Map getAttributes(Map keys) {
		return getAttributes(keys, false);
	}

	/**
	 * Map form of the bulk attribute read: each key's map value becomes its reader argument when
	 * the attributes are missing.
	 */
	public Map getAttributes(Map keys, boolean copy) {
		if (keys == null) {
			throw new NullPointerException("The parameter \"keys\" is null");
		}

		Map result = new HashMap();

		Iterator it = keys.entrySet().iterator();
		Object attributes = null;
		Map keysNotFound = new HashMap();

		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String key = (String) entry.getKey();
			attributes = storagePlugin.getAttributes(this.groupName, key, copy);

			if (attributes != null) {
				result.put(key, attributes);
			} else {
				keysNotFound.put(key, entry.getValue());
			}
		}

		/*
		 * call supplier, attempt to fetch objects
		 */
		getFromCacheReader(keysNotFound, result, true);

		return result;
	}

	/*
	 * REMOVE
	 */
	public void remove() {
		// Region defaults as in put: the synchronous flag from the configuration, and suppression
		// when the invalidation scope is SCOPE_NONE.
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();
		boolean suppressInvalidation = regInfo.getInvalidationScope().equals(RegionScope.SCOPE_NONE);

		remove(regInfo.isSynchronous(), suppressInvalidation);
	}

	public void remove(String key) {
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();
		boolean suppressInvalidation = regInfo.getInvalidationScope().equals(RegionScope.SCOPE_NONE);

		remove(key, regInfo.isSynchronous(), suppressInvalidation);
	}

	public void remove(Set keySet) {
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();
		boolean suppressInvalidation = regInfo.getInvalidationScope().equals(RegionScope.SCOPE_NONE);

		remove(keySet, regInfo.isSynchronous(), suppressInvalidation);
	}

	public void remove(Map attributes) {
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();
		boolean suppressInvalidation = regInfo.getInvalidationScope().equals(RegionScope.SCOPE_NONE);

		remove(attributes, regInfo.isSynchronous(), suppressInvalidation);
	}

	/**
	 * The default group enumerates every key of the plugin, a named group only its own keys; each
	 * key is removed with its own flush.
	 */
	public void remove(boolean synchronous, boolean suppressInvalidation) {
		Set keySet = (this.groupName == "_Default") ? storagePlugin.keySet() : storagePlugin
				.keySet(this.groupName);

		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			/*
			 * remove the key and flush after each removal
			 */
			_remove((String) it.next(), synchronous, suppressInvalidation, true);
		}
	}

	public void remove(String key, boolean synchronous, boolean suppressInvalidation) {
		/*
		 * flushes after the removal
		 */
		_remove(key, synchronous, suppressInvalidation, true);
	}

	/**
	 * Bulk removal skips the per-key flush and flushes once at the end; a flush failure is only
	 * traced at severity 400 and is not thrown.
	 */
	public void remove(Set keySet, boolean synchronous, boolean suppressInvalidation) {
		if (keySet == null) {
			throw new NullPointerException("The parameter \"keySet\" is null");
		}

		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();

			/*
			 * do not do a global (snck) delete in order to prevent excessive
			 * locking
			 */
			_remove(key, synchronous, suppressInvalidation, false);
		}

		try {
			storagePlugin.flush();
		} catch (CacheException ex) {
			loc.traceThrowableT(400, ERROR_FLUSH_REMOVE, Args.set(regionName), ex);
		}
	}

	/**
	 * Removes every key of the group whose attributes equal all pattern values by equals. An empty
	 * pattern matches every key, including keys without attributes.
	 */
	public void remove(Map attributes, boolean synchronous, boolean suppressInvalidation) {
		if (attributes == null) {
			throw new NullPointerException("The parameter \"attributes\" is null");
		}

		/*
		 * do not do a global (snck) delete in order to prevent excessive
		 * locking
		 */
		Iterator itKeys = this.keySet().iterator();
		// The key set of a non-null map is never null, so the null test below always passes and
		// the pattern is always checked.
		Set pattern = attributes.keySet();

		while (itKeys.hasNext()) {
			String key = (String) itKeys.next();
			boolean comply = true;

			if (pattern != null) {
				// Attributes are fetched per key; a key without attributes gives null target
				// values, which fail any non-empty pattern because equals(null) is false.
				Map targetAttributes = (groupName == "_Default") ? storagePlugin
						.getAttributes(key, true) : storagePlugin.getAttributes(groupName, key, true);

				Iterator patternNames = pattern.iterator();
				while (patternNames.hasNext()) {
					String name = (String) patternNames.next();
					// Stored attribute values are cast to String, so a non-String value throws
					// ClassCastException.
					String targetValue = (targetAttributes == null) ? null : (String) (targetAttributes.get(name));

					// Pattern values must not be null; otherwise this comparison throws.
					if (!(attributes.get(name).equals(targetValue))) {
						comply = false;
						break;
					}
				}
			}

			if (comply) {
				/*
				 * do not do a global (snck) delete to prevent excessive locking
				 */
				_remove(key, synchronous, suppressInvalidation, false);
			}
		}

		try {
			storagePlugin.flush();
		} catch (CacheException ex) {
			loc.traceThrowableT(500, ERROR_FLUSH_REMOVE, Args.set(regionName), ex);
		}
	}

	public void remove(boolean delete) {
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();
		boolean suppressInvalidation = regInfo.getInvalidationScope().equals(RegionScope.SCOPE_NONE);

		remove(delete, regInfo.isSynchronous(), suppressInvalidation);
	}

	/**
	 * Entries are removed first; then a named group is removed from the plugin with the delete
	 * flag, and its size change goes to the global eviction policy. The default group is never
	 * removed and only loses its entries.
	 */
	public void remove(boolean delete, boolean synchronous, boolean suppressInvalidation) {
		remove(synchronous, suppressInvalidation);

		if (this.groupName == "_Default") {
			// we cannot delete the default group !!!
			return;
		}

		int incr = storagePlugin.removeGroup(this.groupName, delete);
		if (globalEviction != null && incr != 0) {
			globalEviction.increment(incr);
		}
	}

	/*
	 * INVALIDATE
	 */
	public void invalidate() {
		// Invalidation has no suppress flag, so only the region's synchronous setting is taken.
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();

		invalidate(regInfo.isSynchronous());
	}

	/**
	 * Invalidates each key of the group, flushing after every key.
	 */
	public void invalidate(boolean synchronous) {
		Set keySet = (groupName == "_Default") ? storagePlugin.keySet() : storagePlugin
				.keySet(groupName);

		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			_invalidate((String) it.next(), synchronous, true);
		}
	}

	/**
	 * Works like remove(Map), but a key without any attributes never matches, even when the
	 * pattern is empty.
	 */
	public void invalidate(Map attributes, boolean synchronous) {
		if (attributes == null) {
			throw new NullPointerException("The parameter \"attributes\" is null");
		}

		Iterator itKeys = this.keySet().iterator();
		Set pattern = attributes.keySet();

		while (itKeys.hasNext()) {
			String key = (String) itKeys.next();
			boolean comply = true;

			if (pattern != null || pattern.size() == 0) {
				Map targetAttributes = (groupName == "_Default") ? storagePlugin
						.getAttributes(key, true) : storagePlugin.getAttributes(groupName, key, true);

				if (targetAttributes != null) {
					Iterator patternNames = pattern.iterator();
					while (patternNames.hasNext()) {
						String name = (String) patternNames.next();
						// A name missing from the key's attributes gives null, and the pattern
						// value's equals then fails, so the key does not comply.
						String targetValue = (String) (targetAttributes.get(name));

						if (!(attributes.get(name).equals(targetValue))) {
							comply = false;
							break;
						}
					}
				} else {
					comply = false;
				}
			}

			if (comply) {
				/*
				 * do not do a global (snck) delete in order to prevent excessive
				 * locking
				 */
				_invalidate(key, synchronous, false);
			}
		}

		try {
			storagePlugin.flush();
		} catch (CacheException ex) {
			loc.traceThrowableT(500, ERROR_FLUSH_REMOVE, Args.set(regionName), ex);
		}
	}

	public void invalidate(Map attributes) {
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();

		invalidate(attributes, regInfo.isSynchronous());
	}

	/**
	 * Per-key invalidation without flushing, followed by one flush whose failure is only traced.
	 */
	public void invalidate(Set keySet, boolean synchronous) {
		if (keySet == null) {
			throw new NullPointerException("The parameter \"keySet\" is null");
		}

		Iterator it = keySet.iterator();
		while (it.hasNext()) {
			String key = (String) it.next();

			/*
			 * do not do a global (snck) delete in order to prevent excessive
			 * locking
			 */
			_invalidate(key, synchronous, false);
		}

		try {
			storagePlugin.flush();
		} catch (CacheException ex) {
			loc.traceThrowableT(500, ERROR_FLUSH_REMOVE, Args.set(regionName), ex);
		}
	}

	public void invalidate(Set keySet) {
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();

		invalidate(keySet, regInfo.isSynchronous());

	}

	public void invalidate(String key, boolean synchronous) {
		_invalidate(key, synchronous, true);
	}

	public void invalidate(String key) {
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();
		invalidate(key, regInfo.isSynchronous());
	}

	/*
	 * TESTS
	 */
	public boolean isEmpty() {
		// The default group uses the plugin's overload without a group name and a named group the
		// one taking its name; containsKey, keySet and values route the same way.
		return (groupName == "_Default") ? storagePlugin.isEmpty() : storagePlugin
				.isEmpty(groupName);
	}

	public boolean containsKey(String key) {
		if (key == null) {
			throw new NullPointerException("The parameter \"key\" is null");
		}

		if (key.trim().length() == 0) {
			throw new IllegalArgumentException("Trimmed parameter \"key\" is the empty string");
		}

		boolean retValue = (groupName == "_Default") ? storagePlugin.exists(key)
				: storagePlugin.exists(groupName, key);

		return retValue;
	}

	public Set keySet() {
		return (groupName == "_Default") ? storagePlugin.keySet() : storagePlugin
				.keySet(groupName);
	}

	public Collection values() {
		return (groupName == "_Default") ? storagePlugin.values() : storagePlugin
				.values(groupName);
	}

	/**
	 * The default group reads the region's default group configuration, and a named group reads
	 * the configuration stored for it; getElementConfigurationInfo returns the same object.
	 */
	public ElementConfiguration getElementConfiguration() {
		return groupName.equals("_Default") ? store.getGroupConfiguration(regionName, false)
				: store.getGroupConfiguration(regionName, groupName, false);
	}

	public ElementConfigurationInfo getElementConfigurationInfo() {
		return groupName.equals("_Default") ? store.getGroupConfiguration(regionName, false)
				: store.getGroupConfiguration(regionName, groupName, false);
	}

	/*
	 * PRIVATE METHODS
	 */
	private void _put(String key, Object cachedObject, Map attributes, boolean insertAttributes, boolean synchronous,
			boolean suppressInvalidation) throws CacheException {
		// Runs inside the caller's key lock, so each entry of a bulk put is validated when it is
		// reached; a bad entry stops the loop after earlier entries were already stored.
		if (key == null) {
			throw new NullPointerException("The parameter \"key\" is null");
		}

		if (key.trim().length() == 0) {
			throw new IllegalArgumentException("Trimmed parameter \"key\" is the empty string");
		}

		if (cachedObject == null) {
			throw new NullPointerException("The parameter \"cachedObject\" is null");
		}

		// The debug flag is read once so that the start and end messages are logged as a pair.
		final boolean beDebug = loc.beDebug();
		if (beDebug) {
			loc.debugT("Try to store cache entry \"{2}\" in group \"{1}\" of region \"{0}\".",
					Args.set(regionName, groupName, key));
		}

		/*
		 * The group info. is saved as a system attribute
		 */
		int[] sizes;
		// Every stored entry carries the group name as the system attribute "group".
		Map sysAttributes = new HashMap();
		sysAttributes.put("group", groupName);

		// insertAttributes selects the plugin overload: with it the caller's map, possibly null,
		// is passed; without it the overload with a trailing true is used.
		if (insertAttributes) {
			sizes = storagePlugin.put(key, cachedObject, attributes, sysAttributes);
		} else {
			/*
			 * do not delete attributes for the given key
			 */
			sizes = storagePlugin.put(key, cachedObject, sysAttributes, true);
		}

		/*
		 * notifies the replacement policy
		 */
		ElementConfiguration elmConf = groupName.equals("_Default") ? store
				.getGroupConfiguration(regionName, false) : store.getGroupConfiguration(regionName, groupName, false);

		long time;
		long period;
		final long currentTime = System.currentTimeMillis();

		// When the group has an absolute eviction time (not -1) and a period, the time moves
		// forward by whole periods until it is no longer in the past. Example: time 1000, period
		// 300, now 1700 gives 1300, 1600 and then 1900, which is stored; a time already at or
		// after now stays unchanged.
		if (elmConf.getAbsEvictionTime() != -1 && elmConf.getEvictionPeriod() != null) {
			time = elmConf.getAbsEvictionTime();
			period = elmConf.getEvictionPeriod().getMilliSeconds();

			/*
			 * compute next absolute eviction time
			 */
			while (time < currentTime) {
				time += period;
			}

			if (time > elmConf.getAbsEvictionTime()) {
				elmConf.setAbsEvictionTime(time);
			} // else we keep old absEvictionTime
		}

		long incrPolicy = 0;

		try {
			// onPut gets the first two plugin sizes and returns the policy's own change, which is
			// added to the third plugin size before it reaches the global eviction policy.
			incrPolicy = this.evictionPolicy.onPut(key, this.groupName, sizes[0], sizes[1], elmConf);
		} catch (OutOfSharedMemoryError ex) {
			if (globalEviction != null) {
				globalEviction.increment(sizes[2]);
			}

			throw ex;
		}

		if (globalEviction != null) {
			globalEviction.increment(incrPolicy + sizes[2]);
		}

		if (beDebug) {
			loc.debugT("Stored cache entry \"{2}\" in group \"{1}\" of region \"{0}\" successfully.",
					Args.set(regionName, groupName, key));
		}
	}

	/**
	 * Same bookkeeping as _put, but only the attributes change; the sizes the plugin reports for
	 * the attribute update are what the eviction policy receives.
	 */
	private void _putAttributes(String key, Map attributes) throws CacheException {
		if (key == null) {
			throw new NullPointerException("The parameter \"key\" is null");
		}

		if (key.trim().length() == 0) {
			throw new IllegalArgumentException("Trimmed parameter \"key\" is the empty string");
		}

		int[] sizes = storagePlugin.putAttributes(key, attributes);

		/*
		 * notifies the replacement policy
		 */
		ElementConfiguration elmConf = groupName.equals("_Default") ? store
				.getGroupConfiguration(regionName, false) : store.getGroupConfiguration(regionName, groupName, false);

		long time;
		long period;
		final long currentTime = System.currentTimeMillis();

		// Same forward roll as in _put; for example time 500, period 200, now 950 becomes 700, 900
		// and then 1100.
		if (elmConf.getAbsEvictionTime() != -1 && elmConf.getEvictionPeriod() != null) {
			time = elmConf.getAbsEvictionTime();
			period = elmConf.getEvictionPeriod().getMilliSeconds();

			/*
			 * compute next absolute eviction time
			 */
			while (time < currentTime) {
				time += period;
			}

			if (time > elmConf.getAbsEvictionTime()) {
				elmConf.setAbsEvictionTime(time);
			} // else we keep old absEvictionTime
		}

		long incrPolicy = 0;
		try {
			// The out-of-memory handling matches _put: the plugin's third size is counted and the
			// error is rethrown to putAttributes, which removes the key.
			incrPolicy = this.evictionPolicy.onPut(key, this.groupName, sizes[0], sizes[1], elmConf);
		} catch (OutOfSharedMemoryError ex) {
			if (globalEviction != null) {
				globalEviction.increment(sizes[2]);
			}

			throw ex;
		}

		if (globalEviction != null) {
			globalEviction.increment(incrPolicy + sizes[2]);
		}
	}

	/**
	 * Removes one key under its lock and settles every counter; a false flush lets bulk callers
	 * flush once at the end.
	 */
	private void _remove(final String key, boolean synchronous, boolean suppressInvalidation, final boolean flush) {
		if (key == null) {
			throw new NullPointerException("The parameter \"key\" is null");
		}

		if (key.trim().length() == 0) {
			throw new IllegalArgumentException("Trimmed parameter \"key\" is the empty string");
		}

		LockerHook.executeLocked(regionDomain, key, localStore, new Runnable() {
			public void run() {
				/*
				 * If Out of Shared Memory is reached we just want to clear the
				 * cached data, nothing else
				 */
				int incr = 0;

				// An out-of-shared-memory error during removal is swallowed with incr left at 0,
				// so the policy and the monitors are still updated.
				try {
					incr = (groupName == "_Default") ? storagePlugin.remove(key)
							: storagePlugin.remove(groupName, key);
				} catch (OutOfSharedMemoryError ex) {
					/*
					 * IGNORE
					 */
				}

				// The policy is told of the removal whether or not the plugin call succeeded.
				long incrPolicy = evictionPolicy.onRemove(key);

				if (globalEviction != null) {
					globalEviction.increment(incrPolicy + incr);
				}

				/*
				 * update the eviction counters according to the monitor state
				 */
				switch (monitor.getState()) {
				// State 1 counts the removal as background eviction and state 2 as on-put
				// eviction; any other state, such as 0 for an ordinary remove, updates no eviction
				// counter. Each case adds one to the count and then adds the negated size change,
				// e.g. deltas of -60 and -40 add 100.
				case 1:
					monitor.incrementBackgroundEviction();
					monitor.incrementBackgroundEviction(-incrPolicy - incr);

					/*
					 * signals the shared monitor
					 */
					if (!regionMonitor.isInUpdateQueue()) {
						CacheService.addSharedRegionMonitor(regionMonitor);
					}

					regionRequestMonitor.incrementBackgroundEviction();
					regionRequestMonitor.incrementBackgroundEviction(-incrPolicy - incr);

					break;

				case 2:
					monitor.incrementOnPutEviction();
					monitor.incrementOnPutEviction(-incrPolicy - incr);

					/*
					 * signals the shared monitor
					 */
					if (!regionMonitor.isInUpdateQueue()) {
						CacheService.addSharedRegionMonitor(regionMonitor);
					}

					regionRequestMonitor.incrementOnPutEviction();
					regionRequestMonitor.incrementOnPutEviction(-incrPolicy - incr);

					break;
				}
			}
		});

		/*
		 * perform a global delete
		 */
		if (flush) {
			// The flush failure is traced with region, group and key but not thrown.
			try {
				storagePlugin.flush();
			} catch (CacheException ex) {
				loc.traceThrowableT(500, ERROR_REMOVE, Args.set(regionName, groupName, key), ex);
			}
		}
	}

	/**
	 * Mirrors _remove, but calls the plugin's and the policy's invalidate operations and updates
	 * no monitor counters.
	 */
	private void _invalidate(String key, boolean synchronous, final boolean flush) {
		if (key == null) {
			throw new NullPointerException("The parameter \"key\" is null");
		}

		if (key.trim().length() == 0) {
			throw new IllegalArgumentException("Trimmed parameter \"key\" is the empty string");
		}

		LockerHook.executeLocked(regionDomain, key, localStore, new Runnable() {
			public void run() {
				int incr = 0;

				try {
					incr = (groupName == "_Default") ? storagePlugin.invalidate(key)
							: storagePlugin.invalidate(groupName, key);
				} catch (OutOfSharedMemoryError ex) {
					/*
					 * IGNORE
					 */
				}

				// Size changes from the plugin and the policy are summed for the global eviction
				// policy, as in _remove.
				long incrPolicy = evictionPolicy.onInvalidate(key);

				if (globalEviction != null) {
					globalEviction.increment(incrPolicy + incr);
				}
			}
		});

		/*
		 * do the global delete
		 */
		if (flush) {
			try {
				storagePlugin.flush();
			} catch (CacheException ex) {
				loc.traceThrowableT(500, ERROR_REMOVE, Args.set(regionName, groupName, key), ex);
			}
		}
	}

	/**
	 * Called after every stored entry and attribute update. Once size or count exceeds the
	 * region's critical limit, keys chosen by the eviction policy are evicted until both are at or
	 * below the start-of-eviction limits. Example: critical count 100, start count 80, count 101:
	 * eviction continues until the count is 80, provided the size is also low enough.
	 */
	private void checkEviction() {
		/*
		 * gets the quotas associated with the Region
		 */
		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();
		long criticalSizeLimit = regInfo.getSizeQuotaLong(QuotaLevel.CRITICAL_LIMIT);
		long startOfEvictionSizeLimit = regInfo.getSizeQuotaLong(QuotaLevel.START_OF_EVICTION_LIMIT);

		int criticalCountLimit = regInfo.getCountQuota(QuotaLevel.CRITICAL_LIMIT);
		int startOfEvictionCountLimit = regInfo.getCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT);

		if (evictionPolicy.getSize() > criticalSizeLimit || evictionPolicy.getCount() > criticalCountLimit) {
			do {
				final String key = evictionPolicy.choose();
				if (loc.beDebug()) {
					loc.debugT("Chosen eviction candidate for region \"{0}\" is key \"{1}\"", Args.set(regionName, key));
				}

				// A null candidate means the policy has nothing left to offer, which ends eviction
				// even if the limits are still exceeded.
				if (key == null) {
					return;
				}

				// The lock taken is that of the chosen victim, not of the key being put, since the
				// victim comes from the region-wide eviction policy.
				LockerHook.executeLocked(regionDomain, key, localStore, new Runnable() {
					public void run() {
						int incr = 0;

						try {
							incr = storagePlugin.evict(key);
						} catch (OutOfSharedMemoryError ex) {
							/*
							 * IGNORE
							 */
						}

						long incrPolicy = evictionPolicy.onRemove(key);
						if (globalEviction != null) {
							globalEviction.increment(incrPolicy + incr);
						}

						// Evictions here always count as on-put eviction, whatever the monitor
						// state is.
						monitor.incrementOnPutEviction();
						monitor.incrementOnPutEviction(-incrPolicy - incr);

						/*
						 * update the shared monitor
						 */
						if (!regionMonitor.isInUpdateQueue()) {
							CacheService.addSharedRegionMonitor(regionMonitor);
						}

						regionRequestMonitor.incrementOnPutEviction();
						regionRequestMonitor.incrementOnPutEviction(-incrPolicy - incr);
					}
				});
			} while (evictionPolicy.getSize() > startOfEvictionSizeLimit
					|| evictionPolicy.getCount() > startOfEvictionCountLimit);
		}
	}

	/*
	 * CacheReader property names and their default values
	 */
	private static final String CACHE_READER_PROP_TIMEOUT = "timeout";

	/**
	 * Property names looked up in the plug-in metadata of a cache reader; both values are read as
	 * whole seconds.
	 */
	private static final String CACHE_READER_PROP_INTERVAL = "interval";

	/**
	 * Value 0 means: 'no timeout', i.e. threads do not wait for keys that are
	 * currently being read by the CacheReader but call the CacheReader
	 * themselves.
	 */
	public static int DEFAULT_CACHE_READER_TIMEOUT = 0;

	/**
	 * Wait interval in seconds between checks of a key being loaded, used when the reader's
	 * configuration gives none.
	 */
	public static int DEFAULT_CACHE_READER_INTERVAL = 5;

	/*
	 * Property values already looked up, per CacheReader name
	 */
	private static Map cacheReaderTimeouts = new HashMap();

	/**
	 * Like the timeout map, keyed by reader name, shared by all groups, filled on first use and
	 * never refreshed.
	 */
	private static Map cacheReaderIntervals = new HashMap();

	/**
	 * Loads one key through the cache reader. With a positive timeout it first waits while another
	 * caller has the key in the shared loading set, then re-reads the cache. Otherwise, or if
	 * waiting yields nothing, it marks the key as loading, calls the reader, stores the result or
	 * a read-miss sentinel, and clears the mark in finally.
	 */
	private CacheObject _getFromCacheReader(String key, Object args) {
		String subloc = "_getFromCacheReader()";

		if (cacheReader == null) {
			/*
			 * nothing to do
			 */
			return null;
		}

		RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();

		CacheObject cacheObject = null;

		/*
		 * Timeout
		 */
		int cacheReaderTimeout = getCacheReaderTimeout(cacheReader);
		// A timeout of 0 skips both the waiting and the loading marks, so every caller goes to the
		// reader directly.
		if (cacheReaderTimeout > 0) {
			/*
			 * Is the key currently being read?
			 */
			if (isCacheReaderKey(key)) {
				/*
				 * wait in intervals until the key is no longer being read or
				 * the timeout is exceeded
				 */
				int cacheReaderInterval = getCacheReaderInterval(cacheReader);
				int waited = 0;

				// Example with timeout 10 and interval 5: the waits end at 5, 10 and 15 seconds
				// because the loop test is waited <= timeout, so up to 15 seconds pass before
				// giving up.
				do {
					loc.debugT(subloc,
							"Waiting {0} sec for object <{1}> of region <{2}> to be read by CacheReader <{3}>.",
							Args.set(cacheReaderInterval, key, regionName, cacheReader.getName()));

					// The wait uses the key String's monitor with a timeout; this class never
					// notifies it, so each round normally lasts the full interval.
					synchronized (key) {
						try {
							key.wait(cacheReaderInterval * 1000);
						} catch (InterruptedException e) {
							// An interrupt is only logged; the loop goes on and counts the full
							// interval as waited.
							loc.catching(subloc, e);
						}
					}

					waited += cacheReaderInterval;

					if (!isCacheReaderKey(key)) {
						loc.infoT(subloc, "Returning object <{1}> of region <{2}> after {0} sec wait time.",
								Args.set(waited, key, regionName));
						// Once the key is no longer loading, value and attributes are read through
						// get and getAttributes, which may call back into this method if the entry
						// is still missing.
						cacheObject = new CacheObjectImpl(get(key, args), getAttributes(key, args));
						if (cacheObject.getValue() == null) {
							loc.infoT(subloc, "It's strange, however, that object <{0}> has value <null>.",
									Args.set(key));
						}
						break;
					}
				} while (waited <= cacheReaderTimeout);

				/*
				 * Giving up: fall through to the call of the CacheReader.
				 */
				if (cacheObject == null) {
					loc.pathT(subloc, "Giving up waiting for object <{1}> of region <{2}> after {0} sec.",
							Args.set(waited, key, regionName));
				}
			}
		}

		/*
		 * no object obtained by waiting: call the CacheReader
		 */
		if (cacheObject == null) {
			try {
				/*
				 * update "currently getting" status of the key
				 */
				if (cacheReaderTimeout > 0) {
					// Only with waiting enabled do other callers consult the loading set, so the
					// mark is set only then.
					updateCacheReaderKeys(key, true);
				}

				cacheObject = cacheReader.get(key, args);

				// With storing of read misses disabled, a null result or a null value is returned
				// as it is and nothing is cached, so the next get calls the reader again.
				if ((cacheObject == null || cacheObject.getValue() == null) && !regInfo.isStoreReaderMiss()) {
					/*
					 * nothing returned or storing read miss entries is not
					 * enabled
					 */
					return cacheObject;
				}

				Object tmp = null;
				Map attributes = null;
				boolean insertAttr = false;

				if (cacheObject != null) {
					tmp = cacheObject.getValue();
					// A null value becomes READ_MISS_ENTRY, so later gets return null from the
					// cache without asking the reader.
					tmp = (tmp == null) ? READ_MISS_ENTRY : tmp;

					if (cacheObject.getAttributes() != CacheObject.NO_ATTRIBUTE_UPDATE) {
						/*
						 * the map is not empty, this means we have to update
						 * the attributes of the affected cache element
						 */
						attributes = cacheObject.getAttributes();
						insertAttr = true;
					}
				} else {
					tmp = READ_MISS_ENTRY;
				}

				// The public put is used, so the entry goes through locking, eviction checks and
				// flush like any caller's put; a failure is only traced and the reader's object is
				// still returned.
				try {
					/*
					 * temporary object is put and returned
					 */
					if (insertAttr) {
						put(key, tmp, attributes);
					} else {
						put(key, tmp);
					}
				} catch (CacheException ex) {
					if (insertAttr) {
						loc.traceThrowableT(
								100,
								"Cannot put object <{3}> and attributes <{4}> associated with key <{2}> into group <{1}> of cache region <{0}>.",
								Args.set(regionName, groupName, key, tmp, attributes),
								ex);
					} else {
						loc.traceThrowableT(
								100,
								"Cannot put object <{3}> associated with key <{2}> into group <{1}> of cache region <{0}>.",
								Args.set(regionName, groupName, key, tmp),
								ex);
					}
				}
			} finally {
				/*
				 * update "currently getting" status of the key (remove it)
				 */
				if (cacheReaderTimeout > 0) {
					// Done in finally so that a reader exception still clears the mark and does
					// not leave waiters stalled until their timeout.
					updateCacheReaderKeys(key, false);
				}
			}
		}

		// The reader's own object is returned, not the stored sentinel, so a read miss surfaces as
		// null or as an object with a null value.
		return cacheObject;
	}

	/**
	 * Like get without the reader fallback: it returns the stored value, including the read-miss
	 * sentinel, or null on a miss or for an entry the eviction policy rejects, which is
	 * invalidated first. Bulk gets use the difference between null and the sentinel to decide what
	 * to ask the reader for.
	 */
	private Object getWithoutCacheReader(String key, boolean copy) {

		Object retValue = storagePlugin.get(key, copy);

		/*
		 * signal activity to the shared monitor
		 */
		if (!regionMonitor.isInUpdateQueue()) {
			CacheService.addSharedRegionMonitor(regionMonitor);
		}

		if (retValue == null) {
			monitor.incrementGetOperations(false);
			regionRequestMonitor.incrementGetOperations(false);

			return null;
		}

		boolean isValid = evictionPolicy.onAccess(key);
		if (!isValid) {
			invalidate(key);

			monitor.incrementGetOperations(false);
			regionRequestMonitor.incrementGetOperations(false);

			return null;
		} else {
			monitor.incrementGetOperations(true);
			regionRequestMonitor.incrementGetOperations(true);

			return retValue;
		}
	}

	/**
	 * Asks the reader for all missing keys in one call. Each key the reader answers is copied into
	 * result (its value, or its attributes when attr is true and they are not NO_ATTRIBUTE_UPDATE)
	 * and stored back; keys left unanswered are stored as read misses when the region enables
	 * that.
	 */
	private void getFromCacheReader(Map keys, Map result, boolean attr) {
		if (!keys.isEmpty()) {
			if (cacheReader == null) {
				// nothing to do
				return;
			}

			Map readerResult = cacheReader.get(keys);
			Iterator itReaderResult = readerResult.entrySet().iterator();

			while (itReaderResult.hasNext()) {
				Map.Entry entry = (Map.Entry) itReaderResult.next();
				CacheObject obj = (CacheObject) entry.getValue();
				String key = (String) entry.getKey();

				// Removing answered keys leaves exactly the unanswered ones in keys for the
				// read-miss step below.
				keys.remove(key);
				if (!attr) {
					// The value goes into the result even when it is null, so a caller can see the
					// key was answered with nothing.
					result.put(key, obj.getValue());
				} else {
					/*
					 * the map is not empty, this means we have to update the
					 * attributes of the affected cache element
					 */
					if (obj.getAttributes() != CacheObject.NO_ATTRIBUTE_UPDATE) {
						result.put(key, obj.getAttributes());
					}
				}

				// Without store-reader-miss a null value is not cached, as in the single-key get.
				if (obj.getValue() == null && !region.getRegionConfigurationInfo().isStoreReaderMiss()) {
					continue;
				}

				try {
					// A null value is stored as the sentinel, and the attribute-taking put is used
					// only when the reader supplied attributes.
					Object value = (obj.getValue() == null) ? READ_MISS_ENTRY : obj.getValue();
					if (obj.getAttributes() == CacheObject.NO_ATTRIBUTE_UPDATE) {
						put(key, value);
					} else {
						put(key, value, obj.getAttributes());
					}
				} catch (CacheException ex) {
					loc.traceThrowableT(400, "Cannot store key \"{0}\".", Args.set(key), ex);
				}
			}

			/*
			 * prepares the list of entries that represent a read miss
			 */
			RegionConfigurationInfo regInfo = region.getRegionConfigurationInfo();

			// Keys the reader did not answer at all become read-miss entries only when the region
			// enables it; each store failure is traced and the loop goes on.
			if (!keys.isEmpty() && regInfo.isStoreReaderMiss()) {
				Iterator it = keys.keySet().iterator();

				while (it.hasNext()) {
					String key = (String) it.next();

					try {
						put(key, READ_MISS_ENTRY);
					} catch (CacheException ex) {
						loc.traceThrowableT(400, "Cannot store read miss entry (key \"{0}\").", Args.set(key), ex);
					}
				}
			}
		}
	}

	/*
	 * GetCacheReader-Timeout/-Interval
	 */
	private int getCacheReaderTimeout(CacheReader cacheReader) {
		String subloc = "getCacheReaderTimeout()";

		// Timeout in seconds, looked up once per reader name from the reader's plug-in properties,
		// with the default 0 (no waiting) when none is set; a reader without a name gets the
		// default. A non-numeric property makes Integer.parseInt throw NumberFormatException.
		int timeout = DEFAULT_CACHE_READER_TIMEOUT;

		if (cacheReader != null) {
			String cacheReaderName = cacheReader.getName();
			if (cacheReaderName != null) {
				String value = (String) cacheReaderTimeouts.get(cacheReaderName);
				if (value == null) {
					value = getCacheReaderProperty(cacheReaderName, CACHE_READER_PROP_TIMEOUT);
					if (value == null) {
						value = Integer.toString(timeout);
					}
					cacheReaderTimeouts.put(cacheReaderName, value);
					loc.pathT(subloc, "Stored value {0} for property <{1}> of CacheReader <{2}>.",
							Args.set(value, CACHE_READER_PROP_TIMEOUT, cacheReaderName));
				}
				timeout = Integer.parseInt(value);
			}
		}

		return timeout;
	}

	private int getCacheReaderInterval(CacheReader cacheReader) {
		String subloc = "getCacheReaderInterval()";

		// Looked up and cached per reader name in the same way as the timeout, falling back to the
		// default of 5 seconds.
		int interval = DEFAULT_CACHE_READER_INTERVAL;

		if (cacheReader != null) {
			String cacheReaderName = cacheReader.getName();
			if (cacheReaderName != null) {
				String value = (String) cacheReaderIntervals.get(cacheReaderName);
				if (value == null) {
					value = getCacheReaderProperty(cacheReaderName, CACHE_READER_PROP_INTERVAL);
					if (value == null) {
						value = Integer.toString(interval);
					}
					cacheReaderIntervals.put(cacheReaderName, value);
					loc.pathT(subloc, "Stored value {0} for property <{1}> of CacheReader <{2}>.",
							Args.set(value, CACHE_READER_PROP_INTERVAL, cacheReaderName));
				}
				interval = Integer.parseInt(value);
			}
		}

		/*
		 * The interval is at least 1 (second): with an interval of 0 the call
		 * wait(0) in the getter would never wake up.
		 */
		return Math.max(1, interval);
	}

	/**
	 * Reads one property of the named reader from the plug-in metadata in the configuration store;
	 * it returns null when any step along the way is missing and logs an error only for a missing
	 * reader or property name.
	 */
	private String getCacheReaderProperty(String cacheReaderName, String propertyName) {
		String subloc = "getCacheReaderProperty()";

		String value = null;
		if (cacheReaderName == null) {
			loc.errorT(subloc, "No CacheReader name, returning <null>");
		} else if (propertyName == null) {
			loc.errorT(subloc, "No property name for CacheReader <{0}>, returning <null>", Args.set(cacheReaderName));
		} else if (store != null) {
			Map pluginMetaDataMap = store.getPluginMetaData();
			if (pluginMetaDataMap != null) {
				ConfigurationStore.PluginMetaData pluginMetaData = (ConfigurationStore.PluginMetaData) pluginMetaDataMap.get(cacheReaderName);
				if (pluginMetaData != null) {
					if (pluginMetaData.props != null) {
						value = pluginMetaData.props.getProperty(propertyName);
						if (value != null) {
							loc.pathT(subloc, "Found value {0} for property <{1}> in config of CacheReader <{2}>.",
									Args.set(value, propertyName, cacheReaderName));
						}
					}
				}
			}
		}

		return value;
	}

	/*
	 * isCacheKey/updateCacheKeys
	 */
	private static final String KEYS_LOADING_CLOSURE = "KeysLoading";

	/**
	 * The closure named KEYS_LOADING_CLOSURE in the region's sharing domain holds the Set of keys
	 * whose reader call is in progress, and every access to it takes the lock of this name.
	 */
	private static final String KEYS_LOADING_LOCK = "KeysLoadingLock";

	/**
	 * Copies the loading set under the lock and tests membership on the copy, so the lock is held
	 * only while copying. A missing closure, or a copy failure that is traced, counts as not
	 * loading.
	 */
	private boolean isCacheReaderKey(String key) {
		String subloc = "isCacheReaderKey()";

		if (key == null) {
			return false;
		}

		Set keysLoading = null;
		try {
			keysLoading = (Set) LockerHook.executeLockedWithException(regionDomain, KEYS_LOADING_LOCK, false,
					new LockerHook.RunnableWithException() {
						public Object run(Object args[]) throws CacheException {
							CopyOnlySharedClosure closure = regionDomain.getCopyOnlySharedClosure(KEYS_LOADING_CLOSURE);
							return (closure == null) ? null : closure.copy();
						}
					});
		} catch (CacheException ex) {
			loc.traceThrowableT(500, "Error copying shared closure for CacheReader keys.", ex);
		}

		boolean retValue = false;

		if (keysLoading != null) {

			retValue = keysLoading.contains(key);

			if (retValue) {
				loc.pathT(subloc, "Found key <{0}> among keys loading.", Args.set(key));
			}
		}

		return retValue;
	}

	/**
	 * Read-modify-write of the loading set under the lock: copy, add or remove the key, then write
	 * the whole set back, or delete the closure when the set becomes empty so that
	 * isCacheReaderKey finds no closure.
	 */
	private void updateCacheReaderKeys(String key, boolean add) {
		String subloc = "updateCacheReaderKeys()";

		if (key == null) {
			return;
		}

		/*
		 * set up final vars for methods in anon class
		 */
		final String theKey = key;
		final boolean toAdd = add;

		try {
			LockerHook.executeLockedWithException(regionDomain, KEYS_LOADING_LOCK, false,
					new LockerHook.RunnableWithException() {
						public Object run(Object args[]) throws CacheException {
							CopyOnlySharedClosure closure = regionDomain.getCopyOnlySharedClosure(KEYS_LOADING_CLOSURE);
							Set keysLoading = (Set) closure.copy();

							// A null copy starts a fresh set, so the first key to load creates the
							// closure.
							if (keysLoading == null) {
								keysLoading = new HashSet();
							}

							if (toAdd) {
								/*
								 * set up the read request for the key
								 */
								keysLoading.add(theKey);
							} else {
								/*
								 * remove the key from the 'key currently being read' status
								 */
								keysLoading.remove(theKey);
							}

							loc.debugT(subloc,
									"Key <{0}> {1} keys loading.",
									Args.set(theKey, toAdd ? "added to" : "removed from"));

							try {
								// Errors while writing or deleting the closure are traced inside
								// the lock and not passed on.
								if (keysLoading.isEmpty()) {
									closure.delete();
								} else {
									closure.create(keysLoading);
								}
							} catch (Exception ex) {
								loc.traceThrowableT(500, "Error {0} shared closure for CacheReader keys.",
										Args.set(keysLoading.isEmpty() ? "deleting" : "creating"), ex);
							}

							return null;
						}
					});
		} catch (CacheException ex) {
			// Failures to reach the closure are traced, and an out-of-shared-memory error is
			// ignored, so the caller's reader call goes ahead either way.
			loc.traceThrowableT(500, "Error accessing shared closure to " + (add ? "add" : "remove")
					+ " CacheReader key.", ex);
		} catch (OutOfSharedMemoryError ex) {
			// nothing to do
		}
	}
}
