package com.sap.vmc.monitor.jarm;

import java.io.Serializable;

/**
 * A snapshot of the measured values of the current thread, taken when a
 * request starts before its monitor exists.
 */
public class PerfMeasurementStruct implements Serializable
{
    public long currentTime;
    /**
     * These four mirror the IPerfMeasurement getters; compare them with its getDifference methods.
     */
    public long elapsedTime;
    public long cpuTime;
    public long allocatedMemory;
    public long transferedIO;
}
