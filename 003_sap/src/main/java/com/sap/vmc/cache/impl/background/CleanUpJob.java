package com.sap.vmc.cache.impl.background;

import com.sap.vmc.application.admin.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.autojava.JobStep;
import com.sap.vmc.autojava.exception.AutoJavaException;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.cache.admin.Monitor;
import com.sap.vmc.cache.impl.CacheService;
import com.sap.vmc.cache.impl.RequestMonitor;
import com.sap.vmc.cache.impl.SharedMonitor;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicy;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicyFactory;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * This class is the job definition of the cleanup job. 
 * 
 * The job iterates over all regions and checks whether quotas are exceeded and if yes it
 * removes objects. At the end of the removal process all local cache statistics for each region
 * are cumulated and saved globally. Furthermore, a global cleanup of the shared memory is performed
 * if necessary. 
 *
 */
public class CleanUpJob implements JobStep {
	
	/** Location object */
	private Location loc = Location.getLocation(CleanUpJob.class);
	
	// Define constants for IPC resources of the cache service.
	private static final SharingDomain domain =
		SharingDomain.getRootSharingDomain().getSharingDomain("vmc").getSharingDomain("cache");
	
	/**
	 * All cleanup runs use this lock name in the cache sharing domain, so evictions and the global
	 * check are serialized across every participant of that domain.
	 */
	private static final String CONF_LOCK_NAME = "ConfLock";
	
    /**
     * The reference to the cache admin factory.
     */
    private static final CacheAdminFactory cacheAdminFactory =
        CacheAdminFactory.createFactory();
	
    /**
     * Reference to the AppManager object.
     */
    private static final AppManager appManager = AppManagerFactory.getInstance();
    
    /**
     * The reference to the global cache eviction policy.
     */
    private static final GlobalEvictionPolicy globalPolicy;
    
    // Initialize the reference from above.
    static {
    	globalPolicy = GlobalEvictionPolicyFactory.get();
    }
    
	/*-------------------------------------------------------------
	 * Method: execute 
	 *-------------------------------------------------------------
	 * Execute the the cache cleanup job iterating over all regions, 
	 * checking all quotas and perform evictions if necessary.
	 * 
	 * @see com.sap.vmc.autojava.JobStep#execute(java.util.Map, java.util.Properties)
	 *-------------------------------------------------------------*/
	public void execute(Map globalJobData, Properties props) throws AutoJavaException {

		// Determine the duration of the cleanup job.
		boolean beDebug = loc.beDebug();
		long startTime = 0;
		
		if (beDebug) {
			startTime = System.currentTimeMillis();
			
			loc.debugT("The cache clean-up has been started.");
		}
		
		// Reset statistic information of the current clean-up job.
		RequestMonitor monitor = CacheService.getRequestMonitor();
		// The request statistics and per-activation region monitors are cleared before any checks,
		// so that what gets published afterwards reflects only this run.
		monitor.reset();
		
		Enumeration e = appManager.enumActivations(true);
		Activation cur;
		
		while (e.hasMoreElements()) {
			cur = (Activation) e.nextElement();
			
			// Reset the region monitors of the activation.
			CacheService.resetRegionMonitors(cur.getId());
		}
		
		// Mark the CleanUp job as being active.
		monitor.setState (1);
		
		// Synchronize all evictions across threads.
		SharedLock globalConfLock = domain.getSharedLock(CONF_LOCK_NAME);
		
		// Region evictions and the global check run under one lock, so region evictions finish
		// before the global quotas are measured and no other holder of the lock can interleave.
		globalConfLock.executeLocked(new Runnable() {
			public void run() {
				// Iterate over all applications, their cache admins and all thier regions
				// and check for the region's quotas. 
				checkRegions();
				// Afterwards, check global quotas of the cache.
				globalPolicy.checkEviction(true /*performEviction*/);
			}}
		);
		
		// Save all local cache statistics to the shared memory.
		SharedMonitor sharedMonitor = CacheService.getSharedMonitor();
		// Publishing happens after the lock is released; the statistics collected during evictions
		// are pushed to shared memory and the region monitors.
		sharedMonitor.update(monitor);
		CacheService.updateRegionMonitors();
		
		// Determine the duration of the cleanup job.
		if (beDebug) {
			Monitor monitorStat = sharedMonitor.getMonitor();
			StringBuffer buffer = new StringBuffer();
			buffer.append("Cache Statistic:\n");
			buffer.append("\ttotalNumberOfGets=");
			buffer.append( monitorStat.getTotalNumberOfGets());
			buffer.append("\n\tsuccessfulNumberOfGets=");
			buffer.append(monitorStat.getSuccessfulNumberOfGets());
			buffer.append("\n\tnumberOfOnPutEvictions=");
			buffer.append(monitorStat.getNumberOfOnPutEvictions());
			buffer.append("\n\tsizeOfOnPutEviction=");
			buffer.append(monitorStat.getSizeOfOnPutEvictions());
			buffer.append("\n\tnumberOfBackgroundEvictions=");
			buffer.append(monitorStat.getNumberOfBackgroundEvictions());
			buffer.append("\n\tsizeOfBackgroundEvictions=");
			buffer.append(monitorStat.getSizeOfBackgroundEvictions());
			buffer.append("\n\toverallSize=");
			buffer.append(monitorStat.getCurrentCacheSize());
			loc.debugT(buffer.toString());

			long endTime = System.currentTimeMillis();
			
			loc.debugT("The cache clean-up has finished successfully.");
			loc.debugT("The duration of cache clean-up job was {0} milliseconds.",
				Args.set(endTime - startTime));
		}
		
		// Mark the CleanUp job as being inactive.
		monitor.setState (0);
	}
	
	/**
	 * The method iterates over all applications and their cache regions in order to execute
	 * evictions if the quota of a region is exceeded.
	 * 
	 */
	private void checkRegions() {
		
		loc.debugT("Check all cache regions for eviction.");
		
    	// Iterate over all apps and their regions and execute the eviction on these
        // guys.
    	AppManager appManager = AppManagerFactory.getInstance();
    	// enumActivations(true) is passed the same flag as in execute, so statistics are reset for
    	// the same set of activations that is checked here.
    	Enumeration e = appManager.enumActivations(true);
    	Activation activation = null;
    	CacheAdmin cacheAdmin = null;
		
    	while (e.hasMoreElements()) {
    		activation = (Activation) e.nextElement();
    		
    		String actId = activation.getId();
			// The factory caches per activation id, so repeated runs reuse the same admin instance
			// for each application.
			cacheAdmin = cacheAdminFactory.get(actId);
    		
			// The true flag here matches the one used in enumActivations; each region performs its
			// own eviction check.
			Iterator itRegions = cacheAdmin.iterateRegions(true);
    		while(itRegions.hasNext()) {
    			CacheRegionAdmin region = (CacheRegionAdmin) itRegions.next();
    				region.checkEviction();
    		}
    	}
        
		loc.debugT("Finished checking all cache regions for eviction.");
	}
}
