package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.core.internal.time.PerfTimes;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.monitor.jarm.IPerfMeasurement;

/**
 * The system measurement of JARM: elapsed time in microseconds from the performance clock, CPU
 * time, allocated memory and transferred bytes of the current thread as the VM reports them.
 */
public class VmcMeasurementImpl implements IPerfMeasurement {

    public VmcMeasurementImpl() {
        // Logs one info message for each of the four measured quantities each time a measurement
        // is created.
        LogWriter.logWriteInfo(1, LogKeys.VMM_CPU_TIME);
        LogWriter.logWriteInfo(1, LogKeys.VMM_EL_TIME);
        LogWriter.logWriteInfo(1, LogKeys.VMM_ALL_MEM);
        LogWriter.logWriteInfo(1, LogKeys.VMM_TR_IO);
    }

    public long getElapsedTime() {
        // Microseconds, so the elapsed-time difference is in microseconds as well.
        return PerfTimes.getTimeMicros();
    }

    public long getCpuTime() {
        // Measured for the calling thread only, so start and end must be read on the same thread
        // for their difference to mean anything.
        return VmInfo.getThreadTimeInfo(Thread.currentThread()).getCpuTime();
    }

    public long getAllocatedMemory() {
        return VmInfo.getThreadMemoryInfo(Thread.currentThread()).getMemoryConsumption();
    }

    public long getTransferedIO() {
        return VmInfo.getThreadIOInfo(Thread.currentThread()).getTransferedIO();
    }

    /**
     * All four quantities are always reported available.
     */
    public boolean availElapsedTime() {
        return true;
    }

    public boolean availCpuTime() {
        return true;
    }

    public boolean availAllocatedMemory() {
        return true;
    }

    public boolean availTransferedIO() {
        return true;
    }

    public long getDifferenceElapsedTime(long start, long end) {
        // Plain subtraction of values from the same source. With start 1000 and end 1250 the
        // difference is 250.
        return end - start;
    }

    public long getDifferenceCpuTime(long start, long end) {
        return end - start;
    }

    public long getDifferenceAllocatedMemory(long start, long end) {
        return end - start;
    }

    public long getDifferenceTransferedIO(long start, long end) {
        return end - start;
    }
}
