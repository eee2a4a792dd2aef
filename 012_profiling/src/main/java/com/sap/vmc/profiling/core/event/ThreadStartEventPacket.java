package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ThreadInfo;

import java.io.PrintStream;

/**
 * Thread Start event packet
 * 
 */
public final class ThreadStartEventPacket extends ThreadEventPacket {
    private static final long serialVersionUID = -8093460445944456446L;

    /**
     * Standard constructor
     * 
     * @param byteConverter
     */
    public ThreadStartEventPacket(ByteConverter byteConverter) {
        // Only the thread id is in the packet; starting a thread creates fresh thread info keyed
        // by that id.
        super(byteConverter.readInt32());
        // Any info left under the same id is replaced by this new record.
        byteConverter.setThreadInfo(ThreadInfo.threadStarted(this.getThreadId()));
    }

    public int getType() {
        return 554;
    }

    /**
     * Print detailed data for this packet
     * 
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Thread start event: thread id ");
        stream.print(this.getThreadId());
    }

    /**
     * get a string representation of the event.
     */
    @Override
    public void toStringBuilder(StringBuilder s) {
        s.append("thread ");
        s.append(this.getThreadId());
        s.append(" start");
    }
}
