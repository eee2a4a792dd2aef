package com.sap.vmc.cache.impl;

/**
 * Counts the cache operations of this VM (or of one region in it) until they are added to the
 * shared statistics. The state tells who evicts: 0 nobody, 1 the background clean-up job,
 * 2 a put that needs room.
 */
public class RequestMonitor {
	/**
	 * Only set and read here; reset leaves it as it is.
	 */
	private int state;
	private long totalNumberOfGets;
	private long successfulNumberOfGets;
	private long numberOfOnPutEvictions;
	private long sizeOfOnPutEvictions;
	private long numberOfBackgroundEvictions;
	private long sizeOfBackgroundEvictions;

	public RequestMonitor() {
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * Counts a get; <code>successful</code> when the object was found.
	 */
	public void incrementGetOperations(boolean successful) {
		// Every get counts in the total and a found object also in the successful count, so
		// successful never exceeds total while only this method changes them.
		totalNumberOfGets++;
		if (successful)
			successfulNumberOfGets++;
	}

	public void incrementBackgroundEviction() {
		numberOfBackgroundEvictions++;
	}

	/**
	 * This overload adds to the size only and counts no eviction; one evicted object of size 512
	 * takes both calls, incrementBackgroundEviction() and incrementBackgroundEviction(512).
	 */
	public void incrementBackgroundEviction(long size) {
		sizeOfBackgroundEvictions += size;
	}

	public void incrementOnPutEviction() {
		numberOfOnPutEvictions++;
	}

	public void incrementOnPutEviction(long size) {
		sizeOfOnPutEvictions += size;
	}

	/**
	 * Sets all counters to zero; the state stays.
	 */
	public void reset() {
		// The counters are plain fields with no synchronization.
		totalNumberOfGets = 0;
		successfulNumberOfGets = 0;
		numberOfOnPutEvictions = 0;
		sizeOfOnPutEvictions = 0;
		numberOfBackgroundEvictions = 0;
		sizeOfBackgroundEvictions = 0;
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
}
