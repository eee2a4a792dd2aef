// Stand-in for the VM's profiler control: the profiler of the work process VM is not here, so the
// commands sent to it are counted and written to the developer trace; its output file is created,
// but it writes no event data.
package com.sap.vmc.core.impl.cvm.profiling;

import com.sap.vmc.krn.trace.Trace;

import java.io.File;
import java.io.IOException;

/**
 * The control of one profiling session writing to files with the prefix.
 */
public class ProfilingControl {

    private final String filePrefix;
    private int commands;

    public ProfilingControl(String filePrefix, int mappingBufferSize, int eventBufferSize) {
        this.filePrefix = filePrefix;
        try {
            new File(filePrefix).createNewFile();
        } catch (IOException e) {
            Trace.write(1, "profiling " + filePrefix + ": " + e);
        }
        Trace.write(2, "profiling " + filePrefix + " started (buffers " + mappingBufferSize + "/" + eventBufferSize + ")");
    }

    public synchronized void sendCommand(byte[] data, int length) {
        commands++;
        Trace.write(2, "profiling " + filePrefix + ": command " + commands + " (" + length + " bytes)");
    }

    public synchronized void stop() {
        Trace.write(2, "profiling " + filePrefix + " stopped after " + commands + " command(s)");
    }
}
