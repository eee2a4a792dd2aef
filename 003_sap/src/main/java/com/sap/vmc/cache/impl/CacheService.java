package com.sap.vmc.cache.impl;

import com.sap.vmc.cache.CacheManager;
import com.sap.vmc.cache.CacheRegion;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicyFactory;
import com.sap.vmc.cache.spi.policy.GlobalEvictionPolicyIF;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigManagerFactory;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.logging.Location;
import com.sap.vmc.runtime.RuntimeInformation;
import com.sap.vmc.service.core.Lifecycle;
import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.VersionInfo;
import com.sap.vmc.util.collection.DListItem;

import java.util.Iterator;

/**
 * The "Cache" service: its service object is the CacheManager of the current application
 * context. It also keeps the cache statistics of this VM until they are added to the shared
 * statistics (by the clean-up job).
 */
public class CacheService implements Service, Lifecycle {
	private static final Location loc = Location.getLocation(CacheService.class);

	public static final String NAME = "Cache";
	public static final VersionInfo VERSION = new VersionInfo(1, 0, 0);

	/**
	 * Static, so every instance of the service in this VM counts into the same monitors.
	 */
	private static final RequestMonitor requestMonitor = new RequestMonitor();
	private static final SharedMonitor sharedMonitor = new SharedMonitor();

	/** Head of the queue of the region monitors whose counts are not yet shared. */
	private static final DListItem regionMonitorQueue = new DListItem();

	private CacheManager manager;

	public String getName() {
		return NAME;
	}

	public VersionInfo getVersion() {
		return VERSION;
	}

	public Class getServiceInterface() {
		return CacheManager.class;
	}

	public Object getServiceObject() {
		return manager;
	}

	public void releaseServiceObject(Object serviceObject) {
		// do nothing
	}

	/**
	 * getServiceObject returns null until init has run.
	 */
	public void init() {
		manager = new CacheManagerImpl();
	}

	public void start() {
	}

	/**
	 * The counts of this VM's cache operations since the last clean-up.
	 */
	public static RequestMonitor getRequestMonitor() {
		return requestMonitor;
	}

	/**
	 * The statistics summed over all VMs.
	 */
	public static SharedMonitor getSharedMonitor() {
		return sharedMonitor;
	}

	/**
	 * Queues a region monitor whose counts changed; updateRegionMonitors shares them.
	 */
	public static void addSharedRegionMonitor(SharedRegionMonitor monitor) {
		synchronized (regionMonitorQueue) {
			// A monitor that is already queued is not added again, so many changes between two
			// updates cost one entry.
			if (!monitor.isInUpdateQueue()) {
				monitor.insertBefore(regionMonitorQueue);
			}
		}
	}

	/**
	 * Adds the counts of the queued region monitors to their shared records, sets the counts
	 * back to zero and empties the queue.
	 */
	public static void updateRegionMonitors() {
		// Both methods lock the queue head, so no monitor can be queued while the queue is
		// drained.
		synchronized (regionMonitorQueue) {
			DListItem item;
			// The head pointing to itself marks an empty queue.
			while ((item = regionMonitorQueue.getNext()) != regionMonitorQueue) {
				SharedRegionMonitor monitor = (SharedRegionMonitor) item;
				// The monitor is taken off before the update, so a failing update does not leave
				// it in the queue; a later change can queue it again.
				monitor.remove();
				try {
					monitor.update();
				} catch (NotShareableException ex) {
					loc.traceThrowableT(500, "Cannot update the statistics of cache region " + monitor.getRegion(), ex);
				}
				// Counts are zeroed even after a failed update, so they are not carried over to
				// the next update.
				monitor.getRequestMonitor().reset();
			}
		}
	}

	/**
	 * Sets the counts of the region monitors of an application context (activation) in this VM
	 * back to zero.
	 */
	public static void resetRegionMonitors(String appContextId) {
		CacheAdmin admin = CacheAdminFactory.createFactory().get(appContextId);
		for (Iterator it = admin.iterateRegions(true); it.hasNext();) {
			((CacheRegionAdmin) it.next()).getRequestMonitor().reset();
		}
	}

	public static ConfigManager getConfigManager() {
		return ConfigManagerFactory.getInstance();
	}

	/**
	 * The client of the current request (the copies of client dependent regions are named by it).
	 */
	public static String getClient() {
		return RuntimeInformation.getInstance().getUserInfo().getClient();
	}

	/**
	 * The cache manager works on the regions of the current application context.
	 */
	private static class CacheManagerImpl implements CacheManager {

		public CacheRegion getRegion(String aName) {
			CacheAdmin admin = CacheAdminFactory.createFactory().get();
			// The lookup with true is tried first; only when it finds nothing is the plain lookup
			// used.
			CacheRegion region = admin.getRegion(aName, true);
			return (region != null) ? region : admin.getRegion(aName);
		}

		public boolean applyConfiguration(String appName, String logicalName) throws CacheException {
			return CacheAdminFactory.createFactory().get().applyConfiguration(appName, logicalName);
		}

		/**
		 * Defines the target region with a copy of the source region's configuration.
		 */
		public boolean cloneRegion(String sourceName, String targetName) throws CacheException {
			CacheRegionAdmin source = CacheAdminFactory.createFactory().get().getRegion(sourceName);
			if (source == null) {
				return false;
			}
			// Assumes the region admin is a CacheRegionImpl. The target is defined without a
			// client, with the source as its base; true only when the store returns metadata.
			return ((CacheRegionImpl) source).configStore.insertRegion(targetName, null, sourceName) != null;
		}

		public GlobalEvictionPolicyIF getGlobalEvictionPolicy() {
			return (GlobalEvictionPolicyIF) GlobalEvictionPolicyFactory.get();
		}
	}
}
