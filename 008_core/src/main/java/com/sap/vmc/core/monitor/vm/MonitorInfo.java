package com.sap.vmc.core.monitor.vm;

/**
 * This class encapsulates extended monitor information
 */
public interface MonitorInfo {
    /**
     * @return monitor name
     *
     */
    String getMonitorName();

    /**
     * @return monitor address
     *
     */
    long getAddress();

    /**
     * @return address of the lock owning thread
     *
     */
    int getOwner();

    /**
     * @return string representation of the lock owner
     *
     */
    String getOwnerAsString();

    /**
     * @return ids of locking threads
     *
     */
    int[] getLockingThreads();

    /**
     * @return ids of waiting threads
     *
     */
    int[] getWaitingThreads();

    /**
     * @return string representation of locking threads
     *
     */
    String[] getLockingThreadsAsString();

    /**
     * @return string representation of waiting threads
     *
     */
    String[] getWaitingThreadsAsString();
}
