package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Thread user event packet, information from this packet change the thread
 * info associated with the current thread id
 * 
 */
public final class ThreadUserEventPacket extends ThreadEventPacket {
    private static final long serialVersionUID = 1095973286386169672L;
    private final byte[] userName;

    /**
     * Standard constructor
     * 
     * @param byteConverter
     */
    public ThreadUserEventPacket(ByteConverter byteConverter) {
        // Thread id first, then the user name bytes, in packet order.
        super(byteConverter.readInt32());
        this.userName = byteConverter.readNonEmptyUTF();
        // Reuses the current info so only the user name changes.
        ThreadInfo oldInfo = byteConverter.getThreadInfo(this.getThreadId());
        byteConverter
                .setThreadInfo(ThreadInfo.threadUserChanged(oldInfo, userName));
    }

    public int getType() {
        return 556;
    }

    /**
     * Get the thread user name (can be <code>null</code> when the previous
     * user name is no longer valid)
     */
    public String getUserName() {
        // Null here means the earlier user name was cleared.
        return UTF8Util.asString(userName);
    }

    /**
     * Print detailed data for this packet
     * 
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Thread user changed event: "
                + "new user \"");
        stream.print(UTF8Util.asString(userName));
        stream.print("\", thread id ");
        stream.print(this.getThreadId());
    }

    /**
     * get a string representation of the event.
     */
    @Override
    public void toStringBuilder(StringBuilder s) {
        String userName = this.getUserName();
        // The null case is printed as a reset.
        if (userName == null) {
            s.append("reset thread user");
        } else {
            s.append("set thread user to ");
            s.append(userName);
        }
    }
}
