package com.sap.vmc.cache;

/**
 * A named group of objects within a cache region, used like the facade of
 * the region.
 */
public interface CacheGroup extends CacheFacade {

	/**
	 * Removes all objects of the group.
	 *
	 * @param delete whether the group itself is deleted too
	 */
	public void remove(boolean delete);
}
