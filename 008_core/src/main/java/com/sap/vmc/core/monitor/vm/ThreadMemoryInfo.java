package com.sap.vmc.core.monitor.vm;

/**
 * An immutable object containing memory consumption of one thread.
 */
public interface ThreadMemoryInfo {
    /**
     * @return the current memory consumption of the thread in byte.
     */
    public long getMemoryConsumption( );
}
