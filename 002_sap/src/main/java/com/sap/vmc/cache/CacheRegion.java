package com.sap.vmc.cache;

import com.sap.vmc.cache.core.ElementConfigurationInfo;

import java.util.Set;

/**
 * A cache region: its objects without a group (the facade) and its named
 * groups, with the element configuration of each group.
 */
public interface CacheRegion {

	public CacheFacade getCacheFacade();

	/**
	 * @return the group of that name, created if it does not exist yet
	 */
	public CacheGroup getCacheGroup(String groupName);

	/**
	 * A later getCacheGroup with this name creates the group again.
	 */
	public void removeCacheGroup(String groupName);

	/**
	 * @return the names of the groups, as String objects
	 */
	public Set getCacheGroupNames();

	/**
	 * The eviction settings the objects of this group get.
	 */
	public ElementConfigurationInfo getElementConfigurationInfo(String groupName);
}
