package com.sap.vmc.cache.core;

/**
 * When the objects of a group are evicted: after a time to live, at an
 * absolute time, and again every eviction period after it.
 */
public interface ElementConfigurationInfo {

	/**
	 * @return the time to live in milliseconds, or -1
	 */
	public long getTimeToLive();

	/**
	 * @return the absolute eviction time in milliseconds, or -1
	 */
	public long getAbsEvictionTime();

	/**
	 * @return the period after the absolute eviction time, or null
	 */
	public EvictionPeriod getEvictionPeriod();
}
