package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ThreadInfo;

import java.io.PrintStream;

/**
 * Packet of event type thread client changed.
 * A client of 0 means the thread client was reset.
 */
public final class ThreadClientEventPacket
        extends ThreadEventPacket {

    private static final long serialVersionUID = 7909951354457138167L;

    private final int client;

    /**
     * The thread id must be read before the client so the super constructor can receive it.
     */
    public ThreadClientEventPacket(ByteConverter byteConverter) {
        super(byteConverter.readInt32());
        // Read as unsigned 16 bits, so the client is always between 0 and 65535.
        client = byteConverter.readUint16();
        ThreadInfo oldInfo = byteConverter.getThreadInfo(getThreadId());
        // Stores the client through threadClientChanged; the new info replaces the old in the
        // converter, so parsing order matters.
        byteConverter.setThreadInfo(ThreadInfo.threadClientChanged(oldInfo, client));
    }

    /**
     * {@inheritDoc}
     * @see com.sap.vmc.profiling.ProfilingPacket#getType()
     */
    public int getType() {
        return 561;
    }

    public int getClient() {
        return client;
    }

    public void print(PrintStream stream) {
        stream.print("Thread client changed event: new client ");
        stream.print(client);
        stream.print(", thread id ");
        stream.print(getThreadId());
    }

    public void toStringBuilder(StringBuilder sb) {
        // A client of 0 means the thread client was reset.
        if (client == 0){
            sb.append("reset thread client");
        } else {
            sb.append("set thread client to ");
            sb.append(client);
        }
    }

}
