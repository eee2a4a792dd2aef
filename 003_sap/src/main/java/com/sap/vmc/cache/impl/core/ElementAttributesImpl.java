package com.sap.vmc.cache.impl.core;

import com.sap.vmc.cache.core.ElementAttributes;
import com.sap.vmc.cache.core.EvictionPeriod;

import java.io.Serializable;

/**
 * The ElementAttributesImpl class holds the sizes, times and eviction settings that an
 * eviction policy keeps for one cached element.
 */
public class ElementAttributesImpl
	implements ElementAttributes, Serializable {

	/**
	 * Sizes are int and times long; only size and lastAccessTime can change after construction.
	 */
	private int size;
	private int attributesSize;
	private long creationTime;
	private long lastAccessTime;
	private long timeToLive;
	private long absEvictionTime;
	private EvictionPeriod period;

	/**
	 * Create an instance without an eviction period.
	 */
	public ElementAttributesImpl(
		int size,
		int attributesSize,
		long creationTime,
		long lastAccessTime,
		long timeToLive,
		long absEvictionTime) {
		// An element without an eviction period has a null period.
		this(size, attributesSize, creationTime, lastAccessTime, timeToLive, absEvictionTime, null);
	}

	public ElementAttributesImpl(
		int size,
		int attributesSize,
		long creationTime,
		long lastAccessTime,
		long timeToLive,
		long absEvictionTime,
		EvictionPeriod period) {
		this.size = size;
		this.attributesSize = attributesSize;
		this.creationTime = creationTime;
		this.lastAccessTime = lastAccessTime;
		this.timeToLive = timeToLive;
		this.absEvictionTime = absEvictionTime;
		this.period = period;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getAttributesSize() {
		return attributesSize;
	}

	public long getCreationTime() {
		return creationTime;
	}

	/**
	 * The access time has a setter but no getter here; the policy writes it on each access.
	 */
	public void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public long getAbsEvictionTime() {
		return absEvictionTime;
	}

	/**
	 * Null when the element was made with the six-argument constructor.
	 */
	public EvictionPeriod getEvictionPeriod() {
		return period;
	}
}
