package com.sap.vmc.cache;

import com.sap.vmc.logging.Location;
import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.ServiceInfo;
import com.sap.vmc.service.core.ServiceLocator;
import com.sap.vmc.service.core.ServiceManager;

/**
 * This is a static utility factory that provides an instance
 * of a CacheManager. It uses the service manager to retrieve
 * the cache service and its underlying implementation.
 * 
 */
public class CacheManagerFactory
{

	/**
	 * Declare member variables to be used in the factory
	 */
	private static final Location loc =
		Location.getLocation(CacheManagerFactory.class);
	/**
	 * Not volatile, and setCacheService writes it without the class lock that getInstance holds,
	 * so a value set from another thread may not be seen by getInstance.
	 */
	private static Service cacheService;
	
	/**
	 * Get an instance of a cache manager
	 * 
	 * @return CacheManager
	 */
	public static synchronized CacheManager getInstance()
	{
		// Check if service has to be obtained
		if(cacheService == null)
		{
			// Get the service instance
			init();
			
			// Check if the service could not be found
			if(cacheService == null)
			{
				if(loc.beWarning()){
					loc.warningT("The cache service has not been started successfully");
				}
				// Returns null when the lookup fails; a later call retries the lookup because the
				// field is still null.
				return null;
			}
		}
		
		// Get the implementation of the cache service and
		// return this implementation
		CacheManager manager = (CacheManager) cacheService.getServiceObject();
		// Each call asks the service for its object again rather than caching the manager.
		return manager;
	}
	
	/**
	 * Set a reference to the cache service.
	 * For those who like to test the service in a standalone
	 * environment without using the service startup mechanism
	 * this method can be useful.
	 * 
	 * @param cache
	 */
	public static void setCacheService(Service cache)
	{
		// Not synchronized; setting null makes the next getInstance repeat the lookup.
		cacheService = cache;
		
		// Issue a warning if the argument is null, because
		// if cacheService is null, too, the manager can't
		// be started anymore
		if(cacheService == null){
			loc.warningT("The Cache service reference has been set to NULL.");
		}
	}
	
	/**
	 * Find the cache service and cache its reference for further
	 * use.
	 * 
	 */
	private static void init()
	{
		// Get a service locator from the service manager
		ServiceLocator locator = ServiceManager.getLocator();
		
		// Get the service information for the cache
		ServiceInfo serviceInfo = locator.lookup("Cache");
		
		// Retrieve the service reference
		cacheService = locator.connect(serviceInfo);
	}

}
