package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.ThreadIOInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The I/O of a thread: node "ThreadIOInfo" with the bytes transferred.
 */
public class ThreadIOInfoImpl implements ThreadIOInfo {
    private final long transferedIO;

    ThreadIOInfoImpl(final DiagBufReader reader) throws IOException {
        // Reads the start mark, one long and the end mark in this order, as the node is laid out.
        reader.readNodeStart("ThreadIOInfo");
        transferedIO = reader.readLong();
        reader.readNodeEnd("ThreadIOInfo");
    }

    public long getTransferedIO() {
        return transferedIO;
    }
}
