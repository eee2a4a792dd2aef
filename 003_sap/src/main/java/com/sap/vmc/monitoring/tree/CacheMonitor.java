package com.sap.vmc.monitoring.tree;

import com.sap.mona.api.ExceedThresholds;
import com.sap.mona.api.FallbelowThresholds;
import com.sap.mona.api.MonitoringNode;
import com.sap.mona.api.MonitoringNodeProperties;
import com.sap.mona.api.PerfValueAttribute;
import com.sap.mona.api.PerformanceProperties;
import com.sap.mona.api.T100Message;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.Monitor;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.monitoring.LogManager;
import com.sap.vmc.monitoring.MonitorNodeCreateException;
import com.sap.vmc.monitoring.MonitorTreeFactory;
import com.sap.vmc.monitoring.MonitorValueException;
import com.sap.vmc.monitoring.VMCMonitorException;
import com.sap.vmc.monitoring.shared.SharedContextCache;

/**
 * This class retrieves and logs the total values of the app cache
 * A warning is raised when the values reach a threshold
 */
public class CacheMonitor extends AbstractMonitor {
	/** Used to warn if cache needs reconfiguration after this many KB evicted. */
	private static final int ALERT_EVICTION_SIZE = 100 * 1024;
	/** Helps to access administration data on all application caches. */
	private static CacheAdminFactory cacheAdminFactory	= null;
		
	private final static String VMC_CACHE = "Application Cache";
	private final static String VMC_CACHE_MTECLASS = "vmcCache";
	private final static T100Message VMC_CACHE_DESCRIPTION = new T100Message("CSM_VMC", 80);
			
	private final static String TOTAL_CACHE_SIZE = "Max. Size";
	private final static String SIZE_MTECLASS = "vmcCacheSize";
	private final static T100Message TOTAL_CACHE_SIZE_DESCRIPTION = new T100Message("CSM_VMC", 81);
			
	private final static String ACCESS_FREQ = "Access Rate";
	private final static String ACCESS_FREQ_MTECLASS = "vmcCacheAccessRate";
	private final static T100Message ACCESS_FREQ_DESCRIPTION = new T100Message("CSM_VMC", 85);
	
	private final static String SUCCESS_RATE = "Success Rate";
	private final static String SUCCESS_RATE_MTECLASS = "vmcCacheSuccessRate";
	private final static T100Message SUCCESS_RATE_DESCRIPTION = new T100Message("CSM_VMC", 86);
	
	private final static String NUMBER_ON_PUT_EVICTIONS = "No. Sync. Evictions";
	private final static String NUMBER_ON_PUT_EVICTIONS_MTECLASS = "vmcSyncEvictionNo";
	private final static T100Message NUMBER_ON_PUT_EVICTIONS_DESCRIPTION = new T100Message("CSM_VMC", 87);
		
	private final static String SIZE_ON_PUT_EVICTIONS = "Size Sync. Evictions";
	private final static String SIZE_ON_PUT_EVICTONS_MTECLASS = "vmcSyncEvictionSize";
	private final static T100Message SIZE_ON_PUT_EVICTIONS_DESCRIPTION = new T100Message("CSM_VMC", 88);
		
	private final static String NUMBER_BACKGROUND_EVICTIONS = "No. Async. Evictions";
	private final static String NUMBER_ASYNC_EVICTIONS_MTECLASS = "vmcAsyncEvictionNo";
	private final static T100Message NUMBER_BACKGROUND_EVICTIONS_DESCRIPTION = new T100Message("CSM_VMC", 89);

	private final static String SIZE_BACKGROUND_EVICTIONS = "Size. Async. Evictions";
	private final static String SIZE_ASYNC_EVICTONS_MTECLASS = "vmcAsncEvictionSize";
	private final static T100Message SIZE_BACKGROUND_EVICTIONS_DESCRIPTION = new T100Message("CSM_VMC", 90);
	
	
	/** Shared statistics of the global cache, used to compute the reported values. */
	private SharedContextCache sharedContextCache;
	
	private PerfValueAttribute cacheSize;
	private PerfValueAttribute accessFreq;
	private PerfValueAttribute hitRate;
	private PerfValueAttribute numOnPutEvictions;
	private PerfValueAttribute sizeOnPutEvictions;
	private PerfValueAttribute numAsyncEvictions;
	private PerfValueAttribute sizeAsyncEvictions;

    /**
     * Constructor creates cache monitor attributes and further monitoring tree nodes.
     * 
     * @param   parent         The parent node in the monitoring tree.
     * @param   inactivityTime         The inactive time set on the created properties.
     * @throws  VMCMonitorException   If the monitor or its attributes could not be created.
     * @see     com.sap.vmc.monitoring.VMCMonitorException
     */		
	public CacheMonitor(MonitoringNode parent, int inactivityTime) 
		throws VMCMonitorException {
		super(parent, inactivityTime);
		
		// With thresholds just below and at Integer.MAX_VALUE, cache size effectively never
		// alerts. The property serves only to carry the value and its unit.
		ExceedThresholds thCacheSize = new ExceedThresholds(Integer.MAX_VALUE - 1, Integer.MAX_VALUE);
		PerformanceProperties propCacheSize = createPerformanceProperties(
			SIZE_MTECLASS, (byte) 2,
			1, thCacheSize, "MB");
		cacheSize = MonitorTreeFactory.createPerfValueAttribute(getMTENode(), TOTAL_CACHE_SIZE, 
			TOTAL_CACHE_SIZE_DESCRIPTION, propCacheSize);
		
		// Access rate alerts from 60000 per minute and reaches the second threshold at 100000 per
		// minute.
		ExceedThresholds thSRChacheAccess = new ExceedThresholds(60000, 100000);
		PerformanceProperties propAccessFreq = createPerformanceProperties(
			ACCESS_FREQ_MTECLASS, (byte) 2,
			10, thSRChacheAccess, "/min");
		accessFreq = MonitorTreeFactory.createPerfValueAttribute(getMTENode(), ACCESS_FREQ, 
			ACCESS_FREQ_DESCRIPTION, propAccessFreq);
			
		// Hit rate alerts when it falls below 70% or 40%. The remaining arguments, 73 and 43, lie
		// 3 points above each of those, presumably as the levels at which each alert clears.
		FallbelowThresholds thHit = new FallbelowThresholds(70, 40, 73, 43);
		PerformanceProperties propHit = createPerformanceProperties(
			SUCCESS_RATE_MTECLASS, (byte) 2,
			10, thHit, "%");
		hitRate = MonitorTreeFactory.createPerfValueAttribute(getMTENode(), SUCCESS_RATE, 
			SUCCESS_RATE_DESCRIPTION, propHit); 
			
		// eviction counts practically never alert; eviction sizes alert from ALERT_EVICTION_SIZE / 2 KB on
		ExceedThresholds thNumberEviction =
			new ExceedThresholds(Integer.MAX_VALUE - 1, Integer.MAX_VALUE);
		// 51200 KB and 102400 KB, since ALERT_EVICTION_SIZE is 100 * 1024 KB. The same threshold
		// objects are shared by the sync and async properties.
		ExceedThresholds thSizeEviction = 
			new ExceedThresholds(ALERT_EVICTION_SIZE / 2, ALERT_EVICTION_SIZE);	
			
		PerformanceProperties propNumberOnPutEvictions = createPerformanceProperties(
			NUMBER_ON_PUT_EVICTIONS_MTECLASS, (byte) 2,
			10, thNumberEviction, "");
		numOnPutEvictions = MonitorTreeFactory.createPerfValueAttribute(getMTENode(), NUMBER_ON_PUT_EVICTIONS, 
			NUMBER_ON_PUT_EVICTIONS_DESCRIPTION, propNumberOnPutEvictions);
			
		PerformanceProperties propSizeOnPutEvictions = createPerformanceProperties(
			SIZE_ON_PUT_EVICTONS_MTECLASS, (byte) 2,
			10, thSizeEviction, "KB");
		sizeOnPutEvictions = MonitorTreeFactory.createPerfValueAttribute(getMTENode(), SIZE_ON_PUT_EVICTIONS, 
			SIZE_ON_PUT_EVICTIONS_DESCRIPTION, propSizeOnPutEvictions);

		PerformanceProperties propNumberBackgroundEvictions = createPerformanceProperties(
			NUMBER_ASYNC_EVICTIONS_MTECLASS, (byte) 2,
			10, thNumberEviction, "");	
		numAsyncEvictions = MonitorTreeFactory.createPerfValueAttribute(getMTENode(), NUMBER_BACKGROUND_EVICTIONS, 
			NUMBER_BACKGROUND_EVICTIONS_DESCRIPTION, propNumberBackgroundEvictions);
			
		PerformanceProperties propSizeBackgroundEvictions = createPerformanceProperties(
			SIZE_ASYNC_EVICTONS_MTECLASS, (byte) 2,
			10, thSizeEviction, "KB");
		sizeAsyncEvictions = MonitorTreeFactory.createPerfValueAttribute(getMTENode(), SIZE_BACKGROUND_EVICTIONS, 
			SIZE_BACKGROUND_EVICTIONS_DESCRIPTION, propSizeBackgroundEvictions);
	}
	
    /**
     * Updates the shared cache statistics and reports the current cache values.
     *
     * @throws  VMCMonitorException If a value could not be reported.
     */
	public void reportValues() throws VMCMonitorException {
		
		long milliTimeStamp = System.currentTimeMillis();
		// Converts milliseconds to microseconds, the unit SharedContextCache receives both here
		// and in createMonitoringNode.
		long timeStamp = milliTimeStamp * 1000;
		int percentageHits;
		boolean debug = LogManager.beDebug();
		
		// cacheAdminFactory is static and set in createMonitoringNode, so it is non-null once any
		// CacheMonitor has been constructed.
		Monitor cacheMonitor = cacheAdminFactory.getGlobalCacheMonitor();
		// Must run before the getters below, which read values derived from this update.
		sharedContextCache.updateStatistics(cacheMonitor, timeStamp);
		// Bytes to whole megabytes, rounded. For example, 1572864 bytes gives 2.
		int cacheSizeMB = (int) Math.round(cacheMonitor.getCurrentCacheSize() / (1024.0 * 1024));
		int accessFreqInt = (int) Math.round(sharedContextCache.getAccessFrequency());
		// The hit rate is a fraction from 0 to 1 scaled to a percentage. For example, 0.734 gives
		// 73.
		percentageHits = (int) Math.round(sharedContextCache.getHitRate() * 100);
		int numberSyncEvictionsInt =
			(int) (sharedContextCache.getNumberSyncEvictionsDelta());
		int sizeSyncEvictionsInt =
			(int) Math.round(sharedContextCache.getSizeSyncEvictionsDelta() / 1024.0);
		int numberAsyncEvictionsInt =
			(int) (sharedContextCache.getNumberAsyncEvictionsDelta());
		int sizeAsyncEvictionsInt =
			(int) Math.round(sharedContextCache.getSizeAsyncEvictionsDelta() / 1024.0);

		if (debug) {
			LogManager.debug("");
			LogManager.debug("Cache Monitor: Values for current reporting cycle");
			LogManager.debug("-------------------------------------------------------------------------");
			LogManager.debug("Cache Monitor: Cache Size         [MB]    = " + cacheSizeMB);
			LogManager.debug("Cache Monitor: Access Freq        [1/min] = " + accessFreqInt);
			LogManager.debug("Cache Monitor: Hit Rate           [%]     = " + percentageHits);
			LogManager.debug("Cache Monitor: No.  sync.  evict.         = " + numberSyncEvictionsInt);
			LogManager.debug("Cache Monitor: Size sync.  evict. [KB]    = " + sizeSyncEvictionsInt);
			LogManager.debug("Cache Monitor: No.  async. evict.         = " + numberAsyncEvictionsInt);
			LogManager.debug("Cache Monitor: Size async. rvict. [KB]    = " + sizeAsyncEvictionsInt);
		}
		cacheSize.report(cacheSizeMB);
		accessFreq.report(accessFreqInt);
		hitRate.report(percentageHits);
		numOnPutEvictions.report(numberSyncEvictionsInt);
		sizeOnPutEvictions.report(sizeSyncEvictionsInt);
		numAsyncEvictions.report(numberAsyncEvictionsInt);
		sizeAsyncEvictions.report(sizeAsyncEvictionsInt);
	}

    /**
     * Overrides base class method and resets the shared cache statistics.
     *
     * @see	com.sap.vmc.monitoring.tree.AbstractMonitor#reset()
     */
	public void reset() throws VMCMonitorException {
		
		super.reset();
		boolean debug = LogManager.beDebug();

		if (debug) LogManager.debug("Cache Monitor: Reseting monitor.");
		
		/*
		 * Reset the shared instance.
		 */
		try {
			// Passing null and timestamp 0 resets the shared statistics. reportValues does not
			// handle a null Monitor, so that case must be dealt with by SharedContextCache.
			sharedContextCache.init(null, 0);
		}
		catch (NotShareableException e) {
			throw new MonitorValueException(
				null, 9, new String[] { getMTENode().getName() }, 
				"The monitor &1 could not be reset.", e
			);
		}
	}
	
    /**
     * Overrides the base class, creating an object node for this class.
     *
     * @param 	parent		The parent node underneath which the monitor node is to be created.
     * @return	A monitoring tree node holding the created monitor.
     * @throws	VMCMonitorException	If the cache admin factory is null or the shared statistics cannot be set up.
     * @see     com.sap.vmc.cache.admin.CacheAdminFactory#getGlobalCacheMonitor()
     * @see     com.sap.vmc.cache.admin.Monitor
     * @see     com.sap.vmc.monitoring.MonitorNodeCreateException
     * @see     com.sap.vmc.monitoring.MonitorTreeFactory#createObjectNode(MonitoringNode, String, T100Message, MonitoringNodeProperties)
     */
	protected MonitoringNode createMonitoringNode(MonitoringNode parent) throws VMCMonitorException { 
		
		// Microseconds, matching the unit used in reportValues.
		long milliTimeStamp = System.currentTimeMillis();
		long timeStamp = milliTimeStamp * 1000;

		// The factory is created once and shared by all CacheMonitor instances. A null result
		// aborts construction of the node.
		if(cacheAdminFactory == null) {
			cacheAdminFactory = CacheAdminFactory.createFactory();
			if (cacheAdminFactory == null) {
				throw new MonitorNodeCreateException(VMC_CACHE,
					new NullPointerException("Cache Admin Factory is NULL."));
			}
		}
		
		Monitor main = cacheAdminFactory.getGlobalCacheMonitor();
		
		try {
			// Opens the shared "global" statistics and seeds them with the current monitor values.
			// This happens before the node exists, so a failure creates no tree node.
			sharedContextCache = new SharedContextCache(VMC_CACHE, "global");
			sharedContextCache.init(main, timeStamp);
		}
		catch (NotShareableException nse) {
			throw new MonitorNodeCreateException(VMC_CACHE, nse);
		}
		
		return MonitorTreeFactory.createObjectNode(parent, VMC_CACHE, VMC_CACHE_DESCRIPTION,
							new MonitoringNodeProperties(VMC_CACHE_MTECLASS));
		
	}
	

}
