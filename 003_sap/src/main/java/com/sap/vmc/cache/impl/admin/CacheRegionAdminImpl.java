package com.sap.vmc.cache.impl.admin;

import com.sap.vmc.cache.CacheFacade;
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.cache.admin.Monitor;
import com.sap.vmc.cache.admin.RegionConfiguration;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.core.QuotaLevel;
import com.sap.vmc.cache.core.RegionConfigurationInfo;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.impl.CacheRegionImpl;
import com.sap.vmc.cache.impl.MonitorImpl;
import com.sap.vmc.cache.impl.RequestMonitor;
import com.sap.vmc.cache.impl.SharedRegionMonitor;
import com.sap.vmc.cache.impl.config.ConfigurationStore;
import com.sap.vmc.cache.impl.spi.policy.HeuristicLruEvictionPolicy;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * This cache sub-region extends the cache sub-region interface for administrative purposes.
 *
 */
public class CacheRegionAdminImpl extends CacheRegionImpl implements
		CacheRegionAdmin {

	/** Location object */
	private static final Location loc = Location.getLocation(CacheRegionAdminImpl.class);
	
	private long timeStamp;
	
	public CacheRegionAdminImpl(String name, ConfigurationStore configStore, long timeStamp) throws PluginException {
		super(name, configStore);
		this.timeStamp = timeStamp;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.vmc.cache.admin.CacheRegionAdmin#getRegionConfiguration()
	 */
	public RegionConfiguration getRegionConfiguration() {
		// The second argument is passed as true, which is also the value used by
		// getElementConfiguration.
		RegionConfiguration regConf = configStore.getRegionConfiguration(name, true);
		
		return regConf;
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.cache.admin.CacheRegionAdmin#getElementConfiguration()
	 */
	public ElementConfiguration getElementConfiguration() {
		ElementConfiguration elmConf = configStore.getGroupConfiguration(name, true);
		
		return elmConf;
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.cache.admin.CacheRegionAdmin#getCreationTimeStamp()
	 */
	public long getCreationTimeStamp() { 
		return timeStamp;
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.cache.admin.CacheRegionAdmin#evict()
	 */
	public boolean evict() {
		
		// A null key means the policy has no candidate left, so nothing is removed and false is
		// returned.
		String key = evictionPolicy.choose();
		
		if (key == null) {
			return false;
		}
		
		CacheFacade facade = getCacheFacade();

        // Removal goes through the facade rather than the policy, so the policy learns of it the
        // same way as any other remove.
        facade.remove(key);

		return true;
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.cache.admin.CacheRegionAdmin#getPriority()
	 */
	public long getPriority() {

		RegionConfiguration regConf = getRegionConfiguration();
		// Ensure that the priority is always greater zero to avoid miss
		// calculations. For a priority of zero the calculated priority value
		// is the same as if no evictions occured on the region.
		long prio = regConf.getRegionPriority().getPriority() + 1; 

		// The result is the priority plus one, times the last-used time. For example, priority 2
		// and last-used time 1000 give 3000; without the plus one, priority 0 would always yield
		// 0.
		prio *= evictionPolicy.getLastUsedTime();
		return prio;
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.cache.admin.CacheRegionAdmin#getSize()
	 */
	public int  getSize() {
		// This adds the policy's element size to the storage plugin's own administrative size.
		long size = evictionPolicy.getSize() + storagePlugin.getAdminSize();
		
		// A sum that does not fit in an int is reported as -1 rather than truncated; getSizeLong
		// gives the exact value.
		if (size > Integer.MAX_VALUE) {
			size = -1;
		}
		
		return (int) size;
	}
	
	/**
	 * Extended version of getSize that returns correct long values.
	 * 
	 * @return the overall cache region size in Byte
	 */
	public long getSizeLong() {
		return evictionPolicy.getSize() + storagePlugin.getAdminSize();
	}
		
	/* (non-Javadoc)
	 * @see com.sap.vmc.cache.admin.CacheRegionAdmin#isEmpty()
	 */
	public boolean isEmpty() {
		return storagePlugin.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.cache.admin.CacheRegionAdmin#getCount()
	 */
	public int getCount() {
		return evictionPolicy.getCount();
	}

	/**
	 * @return The RegionMetaData of this region 
	 */
	public ConfigurationStore.RegionMetaData getRegionMetaData() {
		return configStore.getRegionMetaData(name);
	}

    /*----------------------------------------------------------------
     * Method: checkEviction
     *----------------------------------------------------------------
     * Check whether some cache quotas have been exceeded and if yes try 
     * to evict (remove) some elements from the cache.
     *
     * Defined by {@link com.sap.vmc.cache.admin.CacheRegionAdmin}.
     *---------------------------------------------------------------*/
    public void checkEviction() {
    	boolean beDebug = loc.beDebug();
    	if (beDebug) {
    		loc.debugT("Check eviction in cache region \"{0}\".", Args.set(name));
    	}
    	
    	CacheFacade facade = getCacheFacade();
    	
    	// Determine the base quota for evictions.
    	RegionConfigurationInfo regInfo = getRegionConfigurationInfo();
		// Both limits are read once before the loops, so a configuration change during this check
		// is not picked up.
		long startOfEvictionSizeLimit =
			regInfo.getSizeQuotaLong(QuotaLevel.START_OF_EVICTION_LIMIT);
		long startOfEvictionCountLimit =
			regInfo.getCountQuota(QuotaLevel.START_OF_EVICTION_LIMIT);
		
		
    	Set oldElements = null;
    	// If we have a HEU_LRU eviction policy we invoke the update operation.
    	// This operation removes all elements whose time to live or
    	// 'evict after how many seconds' value has elapsed and calculates the
    	// amount of memory consumption that can be switched to another scheme.
    	// Otherwise we invoke eviction directly.
    	if (evictionPolicy.getClass().equals(HeuristicLruEvictionPolicy.class)) {
    		// The set is allocated only when a limit is already exceeded; with a null set, update
    		// gathers no old elements.
    		if (getSizeLong() > startOfEvictionSizeLimit ||
    			getCount() > startOfEvictionCountLimit) {
    			oldElements = new HashSet();
    		}
    		
    		// Determine the duration of the update operation.
    		long start = 0, end = 0;
    		if (beDebug) {
    			start = System.currentTimeMillis();
    		}
    		
   			// The keys returned by update have an elapsed ttl or eviction time and are removed
   			// below in one call. Any old elements are only collected here and are consumed by the
   			// eviction loop.
   			Set keySet = ((HeuristicLruEvictionPolicy) evictionPolicy).update(oldElements);
   			
   			// Determine the duration of the update operation.
   			if (beDebug) {
	    		end = System.currentTimeMillis();
	    		loc.debugT("Duration of update operation: {0}.", Args.set(end - start));
	    		loc.debugT("Remove elements whose ttl or eviction time has elapsed: {0}.", Args.set(keySet.toString()));
	    		loc.debugT("Old elements are: {0}.", (oldElements != null) ? Args.set(oldElements.toString()) : null);
    		}
   			
   			facade.remove(keySet);
    	}

    	// The sizes are measured again, because the expired elements removed above may already
    	// have brought the region under its limits.
    	if (getSizeLong() > startOfEvictionSizeLimit ||
    		getCount() > startOfEvictionCountLimit) {
    		
			Iterator it = (oldElements != null) ? oldElements.iterator() : null;
			
			while (true) {
				
				// Select a key for removal.
				String key = null;

					
				// Old elements from update are removed first; once they run out, the policy's
				// choose supplies further candidates.
				if ((it != null) && it.hasNext()) {
					key = (String) it.next();
				} else {
					key = evictionPolicy.choose();
				}
				
				if (loc.beDebug()) {
					loc.debugT("Chosen eviction candidate for region \"{0}\" is key \"{1}\"",
							Args.set(name, key));
				}
				
				// A null key ends the loop even if the limits are still exceeded, so the loop
				// cannot spin once nothing is left to evict.
				if (key == null) {
					break;
				}
				
				// Remove the key from the region.
				facade.remove(key);
				
				// This stop test uses only the policy's size, unlike the entry test, which also
				// counts the plugin's admin size. The loop stops once both size and count are at
				// or below the start-of-eviction limits.
				if ((evictionPolicy.getSize() <= startOfEvictionSizeLimit) &&
					(evictionPolicy.getCount() <= startOfEvictionCountLimit)) {
					break;
				}
			}
    	}
    	
    	// Unlike the opening message, this one is not guarded by beDebug.
    	loc.debugT("Finished eviction check in cache region \"{0}\".", Args.set(name));
    }
    
	/* (non-Javadoc)
	 * @see com.sap.vmc.cache.admin.CacheRegionAdmin#getMonitor()
	 */    
    public Monitor getMonitor() {
    	// Each call fills a new MonitorImpl, so the snapshot is a sum taken at that moment and is
    	// never added on top of earlier totals.
    	return takeMonitorSnapshot(new MonitorImpl());
    }    
        
    /* (non-Javadoc)
	 * @see com.sap.vmc.cache.impl.CacheRegionImpl#getRequestMonitor()
	 */
    @Override
    public RequestMonitor getRequestMonitor() {
    	return super.getRequestMonitor();
    }

	private Monitor takeMonitorSnapshot(MonitorImpl monitor) {

		// Get the list of shared region monitors.
		List sharedMonitorList = configStore.getSharedMonitors(name);
		
		ListIterator it = sharedMonitorList.listIterator();
		
		while (it.hasNext()) {
			SharedRegionMonitor sharedMonitor = (SharedRegionMonitor) it.next();
			Monitor delta = sharedMonitor.getMonitor();
			// A shared monitor without data is logged and skipped, so it adds nothing instead of
			// failing the whole snapshot.
			if (delta == null) {
				loc.debugT("At least one delta monitor for region " + name + " is null");
				continue;
			}
			// Only gets and eviction counters are summed; the current cache size is not set in
			// this snapshot.
			monitor.incrementTotalNumberOfGets(delta.getTotalNumberOfGets());
			monitor.incrementSuccessfulNumberOfGets(delta.getSuccessfulNumberOfGets());
			monitor.incrementNumberOfOnPutEvictions(delta.getNumberOfOnPutEvictions());
			monitor.incrementNumberOfBackgroundEvictions(delta.getNumberOfBackgroundEvictions());
			monitor.incrementSizeOfOnPutEvictions(delta.getSizeOfOnPutEvictions());
			monitor.incrementSizeOfBackgroundEvictions(delta.getSizeOfBackgroundEvictions());
		}
		return monitor;
	}


}
