package com.sap.vmc.cache.impl;

import com.sap.vmc.cache.admin.Monitor;

/**
 * A snapshot of cache statistics: filled from the shared records by SharedMonitor and
 * SharedRegionMonitor, or summed up region by region.
 */
public class MonitorImpl implements Monitor {
	/**
	 * Package-private so SharedMonitor and SharedRegionMonitor fill them directly; the cache size
	 * has no increment method and is only set that way.
	 */
	long currentCacheSize;
	long totalNumberOfGets;
	long successfulNumberOfGets;
	long numberOfOnPutEvictions;
	long sizeOfOnPutEvictions;
	long numberOfBackgroundEvictions;
	long sizeOfBackgroundEvictions;

	public MonitorImpl() {
	}

	public long getCurrentCacheSize() {
		return currentCacheSize;
	}

	public long getTotalNumberOfGets() {
		return totalNumberOfGets;
	}

	public long getSuccessfulNumberOfGets() {
		return successfulNumberOfGets;
	}

	public long getNumberOfOnPutEvictions() {
		return numberOfOnPutEvictions;
	}

	public long getSizeOfOnPutEvictions() {
		return sizeOfOnPutEvictions;
	}

	public long getNumberOfBackgroundEvictions() {
		return numberOfBackgroundEvictions;
	}

	public long getSizeOfBackgroundEvictions() {
		return sizeOfBackgroundEvictions;
	}

	/**
	 * The increments add a delta, so summing two regions with 10 and 5 gets gives 15. No method
	 * here synchronizes.
	 */
	public void incrementTotalNumberOfGets(long delta) {
		totalNumberOfGets += delta;
	}

	public void incrementSuccessfulNumberOfGets(long delta) {
		successfulNumberOfGets += delta;
	}

	public void incrementNumberOfOnPutEvictions(long delta) {
		numberOfOnPutEvictions += delta;
	}

	public void incrementSizeOfOnPutEvictions(long delta) {
		sizeOfOnPutEvictions += delta;
	}

	public void incrementNumberOfBackgroundEvictions(long delta) {
		numberOfBackgroundEvictions += delta;
	}

	public void incrementSizeOfBackgroundEvictions(long delta) {
		sizeOfBackgroundEvictions += delta;
	}
}
