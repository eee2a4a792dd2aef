package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Thread request ID event packet, information from this event packet change
 * the thread info associated with the current thread id
 * 
 */
public final class ThreadRequestIdEventPacket extends ThreadEventPacket {
    private static final long serialVersionUID = 888857504537644803L;
    private final byte[] requestId;

    /**
     * Standard constructor
     * 
     * @param byteConverter
     */
    public ThreadRequestIdEventPacket(ByteConverter byteConverter) {
        // The thread id is read first because the info lookup below is keyed by it; swapping the
        // reads would misparse the packet.
        super(byteConverter.readInt32());
        this.requestId = byteConverter.readNonEmptyUTF();
        // The previous info is fetched so only the request id changes and the other thread
        // attributes carry over.
        ThreadInfo oldInfo = byteConverter.getThreadInfo(this.getThreadId());
        byteConverter
                .setThreadInfo(ThreadInfo.threadRequestIdChanged(oldInfo, requestId));
    }

    public int getType() {
        return 558;
    }

    /**
     * Get the thread request id (can be <code>null</code> when the previous
     * request id is no longer valid)
     */
    public String getRequestId() {
        // The comment above says this can be null, and toStringBuilder relies on that to print a
        // reset.
        return UTF8Util.asString(requestId);
    }

    /**
     * Print detailed data for this packet
     * 
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Thread request id changed event: "
                + "new request id \"");
        stream.print(UTF8Util.asString(requestId));
        stream.print("\", thread id ");
        stream.print(this.getThreadId());
    }

    /**
     * get a string representation of the event.
     */
    @Override
    public void toStringBuilder(StringBuilder s) {
        String requestId = this.getRequestId();
        // A null request id means the earlier request was cleared, not that a new one was set.
        if (requestId == null) {
            s.append("reset thread "
                    + "request");
        } else {
            s.append("set thread request to ");
            s.append(requestId);
        }
    }
}
