/*
 * Parses a thread-name-changed event: a 32-bit thread id, then a name read with readNonEmptyUTF.
 * The constructor fetches the thread's current ThreadInfo from the ByteConverter and stores one
 * derived from it with the new name, so the converter's per-thread state follows the stream and
 * packets must be constructed in stream order.
 */
package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Packet of event type thread name changed.
 * A null or empty name means the thread name was reset.
 */
public final class ThreadNameEventPacket
        extends ThreadEventPacket {

    private static final long serialVersionUID = 1995926533965709332L;

    private final byte[] name;

    public ThreadNameEventPacket(ByteConverter byteConverter) {
        // The id precedes the name in the body and must be read first.
        super(byteConverter.readInt32());
        name = byteConverter.readNonEmptyUTF();
        ThreadInfo oldInfo = byteConverter.getThreadInfo(getThreadId());
        // The stored raw bytes go into ThreadInfo as read, without the null-or-empty check getName
        // applies.
        byteConverter.setThreadInfo(ThreadInfo.threadNameChanged(oldInfo, name));
    }

    /**
     * {@inheritDoc}
     * @see com.sap.vmc.profiling.ProfilingPacket#getType()
     */
    public int getType() {
        return 555;
    }

    /**
     * Treats both a null and a zero-length array as no name, so toStringBuilder reports either as
     * a reset; any other array is decoded through UTF8Util.
     */
    public String getName() {
        if (name == null){
            return null;
        }
        if (name.length == 0) {
            return null;
        }
        return UTF8Util.asString(name);
    }

    public void print(PrintStream stream) {
        stream.print("Thread name changed event: new name \"");
        // Prints the raw stored bytes through UTF8Util, bypassing the null-or-empty mapping of
        // getName.
        stream.print(UTF8Util.asString(name));
        stream.print("\", thread id ");
        stream.print(getThreadId());
    }

    public void toStringBuilder(StringBuilder sb) {
        final String name = getName();
        if (name == null){
            sb.append("reset thread name");
        } else {
            sb.append("set thread name to ");
            sb.append(name);
        }
    }

}
