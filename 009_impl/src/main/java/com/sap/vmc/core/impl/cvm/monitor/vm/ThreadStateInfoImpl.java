package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.ExtendedStackTraceElement;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The state of a thread: node "ThreadStateInfo" with the name, the state (see ThreadConstants),
 * whether it is suspended, the schedule count, and the node "StackTrace" with eight items a frame:
 * the class, method, signature and file name, the line number and pc offset, and whether it is
 * native and compiled.
 */
public class ThreadStateInfoImpl implements ThreadStateInfo {
    private final String threadName;
    private final int threadState;
    private final boolean suspended;
    private final int scheduleCount;
    private final ExtendedStackTraceElement[] stackTrace;

    ThreadStateInfoImpl(final DiagBufReader reader) throws IOException {
        reader.readNodeStart("ThreadStateInfo");
        threadName = reader.readString();
        threadState = reader.readInt();
        suspended = reader.readBoolean();
        scheduleCount = reader.readInt();
        // The StackTrace count is in items, not frames, at eight items a frame. For example, 24
        // items give 3 frames.
        stackTrace = new ExtendedStackTraceElement[reader.readNodeStart("StackTrace") / 8];
        for (int i = 0; i < stackTrace.length; i++) {
            // Java evaluates arguments left to right, so the reads follow the frame's layout: four
            // strings, two ints, two booleans.
            stackTrace[i] = new ExtendedStackTraceElement(reader.readString(), reader.readString(),
                reader.readString(), reader.readString(), reader.readInt(), reader.readInt(),
                reader.readBoolean(), reader.readBoolean());
        }
        // StackTrace is nested in ThreadStateInfo, so it must be closed first.
        reader.readNodeEnd("StackTrace");
        reader.readNodeEnd("ThreadStateInfo");
    }

    public String getThreadName() {
        return threadName;
    }

    public int getThreadState() {
        return threadState;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public int getScheduleCount() {
        return scheduleCount;
    }

    public ExtendedStackTraceElement[] getStackTrace() {
        // Returns a copy, so callers cannot replace frames in this object's array.
        return (ExtendedStackTraceElement[]) stackTrace.clone();
    }
}
