package com.sap.vmc.cache.core;

/**
 * The changeable element configuration of a group.
 */
public interface ElementConfiguration extends ElementConfigurationInfo {

	public void setTimeToLive(long interval);

	/**
	 * Reads back through getAbsEvictionTime, where -1 means none is set.
	 */
	public void setAbsEvictionTime(long time);

	/**
	 * Sets the time and the period it repeats by in one call.
	 */
	public void setAbsEvictionTime(long time, EvictionPeriod period);

	public void setAbsEvictionTime(long time, int day, int hour, int min);

	public void setEvictionPeriod(EvictionPeriod period);
}
