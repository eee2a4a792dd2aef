/*
 * Event packet for a thread that tried to enter a monitor held by another thread, decoded once
 * from a ByteConverter and read-only afterwards. It carries the entering thread, the owning
 * thread, the monitor's object id, a time stamp and a stack trace. It offers three views of them:
 * print for a full line, toStringBuilder for a short phrase naming the owner, and getAttributes
 * for name-value pairs.
 */
package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.AttributeUtils;

import java.io.PrintStream;

/**
 * Event: monitor contended enter, occurs iff the monitor entered was locked.
 *
 */
public final class MonitorContendedEnterEventPacket extends ProfilingPacket implements EventWithThreadInfo {
    private static final long serialVersionUID = 8375642856263118019L;

    private final long timeStamp;
    private final long objectId;
    private final ThreadInfo threadInfo;
    private final ThreadInfo ownerThreadInfo;
    private final StackTrace stackTrace;

    /**
     * Fields are read in the fixed order of the data stream: time stamp, object id, entering
     * thread, owner thread, stack trace. Reordering these reads would misassign every later field.
     */
    public MonitorContendedEnterEventPacket(ByteConverter dataStream) {
        timeStamp = dataStream.readInt64();
        objectId = dataStream.readInt64();
        threadInfo = dataStream.readThreadInfo();
        ownerThreadInfo = dataStream.readThreadInfo();
        stackTrace = dataStream.readStackTrace();
    }

    @Override
    public int getType() {
        return 583;
    }

    /**
     * The thread attempting the enter. The holder of the monitor comes from getOwnerThreadInfo.
     */
    public final ThreadInfo getThreadInfo() {
        return threadInfo;
    }

    /**
     * Returns the owning thread of this monitor.
     *
     *
     * @return the ownerThread
     */
    public final ThreadInfo getOwnerThreadInfo() {
        return ownerThreadInfo;
    }

    /**
     * @return the timeStamp
     */
    public final long getTimeStamp() {
        return timeStamp;
    }

    /**
     * @return the objectId
     */
    public final long getObjectId() {
        return objectId;
    }

    /**
     * @return the stack trace
     */
    public final StackTrace getStackTrace() {
        return stackTrace;
    }

    @Override
    public void print(PrintStream out) {
        out.print("Enter contended monitor event: ");
        out.print("objectId: 0x");
        out.print(Long.toHexString(objectId));
        out.print(", time stamp ");
        out.print(timeStamp);
        out.print(", thread \"");
        threadInfo.print(out);
        out.print(", owner thread \"");
        ownerThreadInfo.print(out);
        out.print("\" ");
        stackTrace.print(out);
    }

    @Override
    public void toStringBuilder(StringBuilder sb) {
        // Produces, for example, "lock monitor of " followed by the hex object id, then " owned by
        // " and the owner's own text. The entering thread is left out.
        sb.append("lock monitor of ");
        sb.append(AttributeUtils.toHex(objectId));
        sb.append(" owned by ");
        ownerThreadInfo.toStringBuilder(sb);
    }

    @Override
    public Attribute[] getAttributes() {
        return new Attribute[] {
            new Attribute("object ID", AttributeUtils.toHex(objectId)),
            new Attribute("time stamp", timeStamp),
            new Attribute("thread", threadInfo),
            new Attribute("owner thread", ownerThreadInfo),
            new Attribute("stack trace", stackTrace)
        };
    }

}
