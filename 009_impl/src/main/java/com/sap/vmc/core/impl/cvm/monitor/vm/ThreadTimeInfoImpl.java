package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The times of a thread: node "ThreadTimeInfo" with the cpu, system, user and processing time.
 */
public class ThreadTimeInfoImpl implements ThreadTimeInfo {
    private final long cpuTime;
    private final long systemTime;
    private final long userTime;
    private final long processingTime;

    ThreadTimeInfoImpl(final DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadTimeInfo");
        // There are four longs in this order: cpu, system, user, processing. All share one type,
        // so a swapped read would mix up the times unnoticed.
        cpuTime = reader.readLong();
        systemTime = reader.readLong();
        userTime = reader.readLong();
        processingTime = reader.readLong();
        reader.readNodeEnd("ThreadTimeInfo");
    }

    public long getCpuTime() {
        return cpuTime;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public long getUserTime() {
        return userTime;
    }

    public long getProcessingTime() {
        return processingTime;
    }
}
