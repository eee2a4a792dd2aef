package com.sap.vmc.core.monitor.vm;

/**
 * An immutable object containing timing data of one thread.
 */
public interface ThreadTimeInfo {
    /**
     * @return The current cpu time consumption of this thread in ms.
     */
    public long getCpuTime( );
    /**
     * @return The current system cpu time consumption of this thread in ms.
     */
    public long getSystemTime( );
    /**
     * @return The current user cpu time consumption of this thread in ms.
     */
    public long getUserTime( );
    /**
     * @return The current processing time of this thread in ms.
     */
    public long getProcessingTime( );
}
