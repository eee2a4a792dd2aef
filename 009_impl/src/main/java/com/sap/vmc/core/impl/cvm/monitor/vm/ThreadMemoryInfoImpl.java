package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The memory of a thread: node "ThreadMemoryInfo" with the bytes it consumes.
 */
public class ThreadMemoryInfoImpl implements ThreadMemoryInfo {
    private final long memoryConsumption;

    ThreadMemoryInfoImpl(final DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadMemoryInfo");
        // The node holds a single long, the bytes consumed. The reader is sequential, so reads
        // must follow the node's layout.
        memoryConsumption = reader.readLong();
        reader.readNodeEnd("ThreadMemoryInfo");
    }

    public long getMemoryConsumption() {
        return memoryConsumption;
    }
}
