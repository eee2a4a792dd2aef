/*
 * Collects the bytes a caller writes into a growing command buffer and hands them to a
 * ProfilingControl as one command on each flush. Close stops profiling and drops the buffer.
 */
package com.sap.vmc.core.impl.cvm.monitor.profiling;

import com.sap.vmc.core.impl.cvm.profiling.ProfilingControl;

import java.io.OutputStream;

public class OutputStreamImpl extends OutputStream {
    private static final int MAPPING_BUFFER_SIZE = 5*1024*1024;
    private static final int EVENT_BUFFER_SIZE   = 5*1024*1024;
    private static final int COMMAND_BUFFER_SIZE = 10*1024;

    private ProfilingControl profilingControl;
    private byte[]           data;
    private int              offset;

    OutputStreamImpl(final String filePrefix) {
        profilingControl = new ProfilingControl(
            filePrefix, MAPPING_BUFFER_SIZE, EVENT_BUFFER_SIZE);
        data = new byte[COMMAND_BUFFER_SIZE];
        offset = 0;
    }

    public void write(final int b) {
        // Doubles the capacity when the buffer is full and copies over what was written so far;
        // for example, the first overflow grows 10240 bytes to 20480.
        if (offset >= data.length) {
            final byte[] oldData = data;
            data = new byte[2*data.length];
            System.arraycopy(oldData, 0, data, 0, oldData.length);
        }
        data[offset++] = (byte)b;
    }

    public void flush() {
        profilingControl.sendCommand(data, offset);
        // Resetting the offset lets the next command reuse the buffer from its start.
        offset = 0;
    }

    public void close() {
        profilingControl.stop();
        profilingControl = null;

        data = null;
    }
}
