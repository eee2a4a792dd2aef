package com.sap.vmc.core.monitor.vm;

/**
 * An immutable object containing memory consumption.
 * In addition it contains several counters, which are useful for
 * statistical reasons.
 */
public interface VmMemoryInfo {
    /**
     * @return The memory consumption (sum of all memory areas) in byte.
     */
    public long getMemoryConsumption( );
    /**
     * @return The memory allocation (sum of all allocated memory areas) in byte.
     */
    public long getMemoryAllocation( );

    /**
     * @return The java-heap memory consumption (sum of all java-heap areas) in byte.
     */
    public long getJavaHeapMemoryConsumption( );

    /**
     * @return The java-heap memory allocation (sum of all allocated java-heap areas) in byte.
     */
    public long getJavaHeapMemoryAllocation( );

    /**
     * @return The classes memory consumption in byte.
     */
    public long getClassesMemoryConsumption( );
    /**
     *  @return The classes memory allocation in byte.
     */
    public long getClassesMemoryAllocation( );

    /**
     * @return The code memory consumption in byte.
     */
    public long getCodeMemoryConsumption( );
    /**
     * @return The code memory allocation in byte.
     */
    public long getCodeMemoryAllocation( );

    /**
     * @return The misc memory consumption in byte.
     */
    public long getMiscMemoryConsumption( );
    /**
     * @return The misc memory allocation in byte.
     */
    public long getMiscMemoryAllocation( );

    /**
     * @return The allocated shared-memory size in byte.
     */
    public long getSharedPoolSize( );


    /**
     * @return The shared memory consumption in byte.
     */
    public long getSharedMemoryConsumption( );
    /**
     * @return The shared memory allocation in byte.
     */
    public long getSharedMemoryAllocation( );

    /**
     * @return The shared classes memory consumption in byte.
     */
    public long getSharedClassesMemoryConsumption( );
    /**
     * @return The shared classes memory allocation in byte.
     */
    public long getSharedClassesMemoryAllocation( );

    /**
     * @return The shared code memory consumption in byte.
     */
    public long getSharedCodeMemoryConsumption( );
    /**
     * @return The shared code memory allocation in byte.
     */
    public long getSharedCodeMemoryAllocation( );
    /**
     * @return The shared data memory consumption in byte.
     */
    public long getSharedDataMemoryConsumption( );
    /**
     * @return The shared data memory allocation in byte.
     */
    public long getSharedDataMemoryAllocation( );
    /**
     * @return The shared misc memory consumption in byte.
     */
    public long getSharedMiscMemoryConsumption( );
    /**
     * @return The shared misc memory allocation in byte.
     */
    public long getSharedMiscMemoryAllocation( );
    /**
     * @return How often the old generation was filled to 50 percent.
     */
    public long getOldGenFilled50Counter( );
    /**
     * @return How often the old generation was filled to 75 percent.
     */
    public long getOldGenFilled75Counter( );
    /**
     * @return How often the old generation was filled to 90 percent.
     */
    public long getOldGenFilled90Counter( );
    /**
     * @return The cpu time used by garbage collection.
     */
    public long getGcCpuTime( );
    /**
     * @return The page faults caused by garbage collection.
     */
    public long getGcPageFaults( );
    /**
     * @return The number of garbage collections.
     */
    public long getGcNr( );
    /**
     * @return The number of full garbage collections.
     */
    public long getFullGcNr( );
}
