package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.ByteConverter;

import java.io.PrintStream;

/**
 * Thread Stop event packet
 * 
 */
public final class ThreadStopEventPacket extends ThreadEventPacket {
    private static final long serialVersionUID = 7354416395282515496L;

    /**
     * Standard constructor
     * 
     * @param byteConverter
     */
    public ThreadStopEventPacket(ByteConverter byteConverter) {
        // The packet holds only the thread id.
        super(byteConverter.readInt32());
        // Later packets for this id no longer find its info until a new start event sets it.
        byteConverter.removeThreadInfo(this.getThreadId());
    }

    public int getType() {
        return 562;
    }

    /**
     * Print detailed data for this packet
     * 
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Thread stop event: thread id ");
        stream.print(this.getThreadId());
    }

    /**
     * get a string representation of the event.
     */
    @Override
    public void toStringBuilder(StringBuilder s) {
        s.append("thread ");
        s.append(this.getThreadId());
        s.append(" stop");
    }
}
