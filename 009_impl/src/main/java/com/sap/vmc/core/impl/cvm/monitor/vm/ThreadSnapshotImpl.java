package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadAppInfo;
import com.sap.vmc.core.monitor.vm.ThreadIOInfo;
import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;
import com.sap.vmc.core.monitor.vm.ThreadSnapshot;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;
import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * A snapshot of a thread: node "ThreadSnapshot" with the thread id and the time, memory, I/O, state
 * and application infos of the thread.
 */
public class ThreadSnapshotImpl implements ThreadSnapshot {

    /** Reads the node "ThreadSnapshots", whose count is the number of snapshots. */
    public static ThreadSnapshotImpl[] readThreadSnapshots(final DiagBufReader reader) throws IOException {
        // The count from readNodeStart is the number of snapshot children. A count of zero gives
        // an empty array.
        int nrOfThreads = reader.readNodeStart("ThreadSnapshots");
        ThreadSnapshotImpl[] result = new ThreadSnapshotImpl[nrOfThreads];
        for (int i = 0; i < nrOfThreads; i++) {
            // Each constructor consumes its own node from the shared reader, so the snapshots are
            // read strictly one after the other.
            result[i] = new ThreadSnapshotImpl(reader);
        }
        reader.readNodeEnd("ThreadSnapshots");
        return result;
    }

    private final int threadId;
    private final ThreadTimeInfo timeInfo;
    private final ThreadMemoryInfo memoryInfo;
    private final ThreadIOInfo ioInfo;
    private final ThreadStateInfo stateInfo;
    private final ThreadAppInfo appInfo;

    ThreadSnapshotImpl(final DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadSnapshot");
        // The id comes first. The five info nodes follow in the fixed order time, memory, I/O,
        // state, application, which is the order they take in the buffer.
        threadId = reader.readInt();
        timeInfo = new ThreadTimeInfoImpl(reader);
        memoryInfo = new ThreadMemoryInfoImpl(reader);
        ioInfo = new ThreadIOInfoImpl(reader);
        stateInfo = new ThreadStateInfoImpl(reader);
        appInfo = new ThreadAppInfoImpl(reader);
        reader.readNodeEnd("ThreadSnapshot");
    }

    public int getNumericalThreadId() {
        return threadId;
    }

    public ThreadTimeInfo getThreadTimeInfo() {
        return timeInfo;
    }

    public ThreadMemoryInfo getThreadMemoryInfo() {
        return memoryInfo;
    }

    public ThreadIOInfo getThreadIOInfo() {
        return ioInfo;
    }

    public ThreadStateInfo getThreadStateInfo() {
        return stateInfo;
    }

    public ThreadAppInfo getThreadAppInfo() {
        return appInfo;
    }
}
