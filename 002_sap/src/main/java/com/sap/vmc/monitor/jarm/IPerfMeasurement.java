package com.sap.vmc.monitor.jarm;

/**
 * The measurement of the current thread that the monitor reads at the start
 * and end of each request and component. Values the platform cannot give
 * are marked by the avail... methods.
 */
public interface IPerfMeasurement {

    public long getElapsedTime();

    public long getCpuTime();

    public long getAllocatedMemory();

    public long getTransferedIO();

    /**
     * False means the matching get method gives no usable value.
     */
    public boolean availElapsedTime();

    public boolean availCpuTime();

    public boolean availAllocatedMemory();

    public boolean availTransferedIO();

    /**
     * @return the elapsed time between two values of getElapsedTime(), in ms
     */
    public long getDifferenceElapsedTime(long start, long end);

    /**
     * Compare readings through these methods rather than by subtracting them; only
     * getDifferenceElapsedTime is stated to give ms.
     */
    public long getDifferenceCpuTime(long start, long end);

    public long getDifferenceAllocatedMemory(long start, long end);

    public long getDifferenceTransferedIO(long start, long end);
}
