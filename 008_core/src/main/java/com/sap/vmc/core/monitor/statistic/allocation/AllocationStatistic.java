package com.sap.vmc.core.monitor.statistic.allocation;

/**
 * Holds allocation statistic information.
 */
public final class AllocationStatistic {
	/**
	 * The four counts are fixed at construction and never change; the class has no setters, so a
	 * value can be shared between threads once published.
	 */
	private final long numberOfAllocatedInstances;
	private final long numberOfAllocatedBytes;
	private final long numberOfFreedInstances;
	private final long numberOfFreedBytes;
	
	/**
	 * No check is made on the values; negative or inconsistent counts are stored as given.
	 */
	public AllocationStatistic(long numberOfAllocatedInstances, long numberOfAllocatedBytes, long numberOfFreedInstances, long numberOfFreedBytes) {
		this.numberOfAllocatedInstances = numberOfAllocatedInstances;
		this.numberOfAllocatedBytes = numberOfAllocatedBytes;
		this.numberOfFreedInstances = numberOfFreedInstances;
		this.numberOfFreedBytes = numberOfFreedBytes;
	}

	/**
	 * Returns the number of allocated instances 
	 * @return The count of allocated instances
	 */
	public long getNumberOfAllocatedInstances() {
		return numberOfAllocatedInstances;
	}

	/**
	 * Returns the number of allocated bytes
	 * @return The count of allocated bytes 
	 */
	public long getNumberOfAllocatedBytes() {
		return numberOfAllocatedBytes;
	}

	/**
	 * Returns the number of freed instances
	 * @return The count of the freed instances
	 */
	public long getNumberOfFreedInstances() {
		return numberOfFreedInstances;
	}

	/**
	 * Returns the count of freed bytes
	 * @return The count of freed bytes
	 */
	public long getNumberOfFreedBytes() {
		return numberOfFreedBytes;
	}
}
