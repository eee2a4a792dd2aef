package com.sap.vmc.cache;

/**
 * This is a factory class for cache regions.
 * Within the cache, a region has a unique name
 * and stores a group of cache objects.
 * CacheObjects are put into and removed from
 * a specific cache region.
 * 
 */
public abstract class CacheRegionFactory
{
	
	/**
	 * The singleton instance of the cache factory
	 */
	private static CacheRegionFactory rFactory = null;
	
	/**
	 * Create a singleton cache factory
	 *  
	 * @return CacheRegionFactory
	 */
	public static synchronized CacheRegionFactory createFactory()
	{
		// The manager is fetched inside the Impl constructor; if the cache service was not
		// available then, Impl fetches it again on each region lookup.
		if(rFactory == null){
			rFactory = new Impl();
		}
		return rFactory;
	}
	
	/**
	 * Returns a cache region belonging to the underlying cache.
	 * Regions are identified using unique names. If a region
	 * could not be found, <code>null</code> is returned. It is
	 * up to the caller to create the the cache region as needed.
	 *   
	 * @param name A cache region name
	 * @return CacheRegion
	 */
	public abstract CacheRegion getRegion(String name);
	
	/**
	 * Here comes the implementation of this factory. Get a reference
	 * to the cache manager interface and use this reference to
	 * retrieve the cache region.
	 * 
	 */
	private static class Impl extends CacheRegionFactory {
		/**
		 * Holds a reference to the cache manager
		 */
		private final CacheManager manager;

		/**
		 * Retrieve the cache manager reference upon
		 * instantiation of the cache region factory
		 * 
		 */
		Impl() {
			manager = CacheManagerFactory.getInstance();
		}

		/**
		 * Use the cache manager to get the requested
		 * cache region
		 */
		public CacheRegion getRegion(String region) {
			// Fails with NullPointerException while no cache manager is available.
			CacheManager current = (manager != null) ? manager : CacheManagerFactory.getInstance();
			return current.getRegion(region);
		}
	}
	
}
