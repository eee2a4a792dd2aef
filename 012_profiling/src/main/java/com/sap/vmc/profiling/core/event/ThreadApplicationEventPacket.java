/*
 * Parses a thread-application-changed event: a 32-bit thread id followed by an application name
 * read with readNonEmptyUTF. The constructor also updates the per-thread state the ByteConverter
 * holds, reading the thread's current ThreadInfo and storing a replacement that carries the new
 * name. Because each packet builds on the state left by the one before, packets must be
 * constructed in stream order for that state to stay correct.
 */
package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Packet of event type thread application changed.
 * A null application name means the thread application was reset.
 */
public final class ThreadApplicationEventPacket
        extends ThreadEventPacket {

    private static final long serialVersionUID = -8143154477590244780L;

    private final byte[] applicationName;

    public ThreadApplicationEventPacket(ByteConverter byteConverter) {
        // The thread id must be read before the name because it precedes it in the body.
        super(byteConverter.readInt32());
        applicationName = byteConverter.readNonEmptyUTF();
        // The lookup is keyed by the id read in the super call.
        ThreadInfo oldInfo = byteConverter.getThreadInfo(getThreadId());
        // threadApplicationChanged derives the new info from the old one, so other per-thread
        // values carried in ThreadInfo come from whatever earlier packets stored.
        byteConverter.setThreadInfo(ThreadInfo.threadApplicationChanged(oldInfo, applicationName));
    }

    /**
     * {@inheritDoc}
     * @see com.sap.vmc.profiling.ProfilingPacket#getType()
     */
    public int getType() {
        return 559;
    }

    public String getApplicationName() {
        return UTF8Util.asString(applicationName);
    }

    public void print(PrintStream stream) {
        stream.print("Thread application changed event: new application name \"");
        stream.print(UTF8Util.asString(applicationName));
        stream.print("\", thread id ");
        stream.print(getThreadId());
    }

    public void toStringBuilder(StringBuilder sb) {
        // A null result is reported as a reset; any other value is appended as the new name.
        final String name = getApplicationName();
        if (name == null){
            sb.append("reset thread application");
        } else {
            sb.append("set thread application to ");
            sb.append(name);
        }
    }

}
