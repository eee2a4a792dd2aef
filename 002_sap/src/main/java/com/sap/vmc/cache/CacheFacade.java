package com.sap.vmc.cache;

import com.sap.vmc.cache.exception.CacheException;

import java.util.Set;

/**
 * Access to the objects of a cache region that belong to no named group.
 */
public interface CacheFacade {

	/**
	 * Puts the object into the cache under the key, replacing an earlier one.
	 */
	public void put(String key, Object cachedObject) throws CacheException;

	/**
	 * Returns the object cached under the key; when none is, what the region's cache reader
	 * supplies for the key and the args, else null.
	 */
	public Object get(String key);

	/**
	 * args reach the cache reader only when nothing is cached under the key.
	 */
	public Object get(String key, Object args);

	public Object get(String key, boolean copy);

	public Object get(String key, Object args, boolean copy);

	/**
	 * Removes all objects.
	 */
	public void remove();

	/**
	 * Removes only the object under this key.
	 */
	public void remove(String key);

	/**
	 * Removes the object of each key in the set.
	 */
	public void remove(Set keySet);
}
