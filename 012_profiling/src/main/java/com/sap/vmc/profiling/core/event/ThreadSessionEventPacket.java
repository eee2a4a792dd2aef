package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Thread session event packet, information from this event packet change
 * the thread info associated with the current thread id
 * 
 */
public final class ThreadSessionEventPacket extends ThreadEventPacket {
    private static final long serialVersionUID = 3074874745120106887L;
    private final byte[] session;

    /**
     * Standard constructor
     * 
     * @param byteConverter
     */
    public ThreadSessionEventPacket(ByteConverter byteConverter) {
        // Read order must follow the packet layout: thread id, then session bytes.
        super(byteConverter.readInt32());
        this.session = byteConverter.readNonEmptyUTF();
        // The existing thread info is kept and only its session is replaced, so user and request
        // survive the change.
        ThreadInfo oldInfo = byteConverter.getThreadInfo(this.getThreadId());
        byteConverter
                .setThreadInfo(ThreadInfo.threadSessionChanged(oldInfo, session));
    }

    public int getType() {
        return 557;
    }

    /**
     * Get the thread session (can be <code>null</code> when the previous
     * session is no longer valid)
     */
    public String getSession() {
        // May return null, which toStringBuilder reports as a reset.
        return UTF8Util.asString(session);
    }

    /**
     * Print detailed data for this packet
     * 
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Thread session changed event: "
                + "new session \"");
        stream.print(UTF8Util.asString(session));
        stream.print("\", thread id ");
        stream.print(this.getThreadId());
    }

    /**
     * get a string representation of the event.
     */
    @Override
    public void toStringBuilder(StringBuilder s) {
        String session = this.getSession();
        // Null is the reset case for the session.
        if (session == null) {
            s.append("reset thread "
                    + "session");
        } else {
            s.append("set thread session to ");
            s.append(session);
        }
    }
}
