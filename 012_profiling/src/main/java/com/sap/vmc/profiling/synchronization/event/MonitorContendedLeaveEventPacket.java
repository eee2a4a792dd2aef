/*
 * Event packet for a thread leaving a contended monitor, decoded from a ByteConverter into a time
 * stamp, object id, thread and stack trace. Its print first lowers the indentation that the
 * entered event's print raised, returning to the level in use when that entered line was printed.
 * It can also produce a placeholder enter event through getVirtualEnterEvent.
 */
package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.VirtualEventPacket;
import com.sap.vmc.profiling.util.AttributeUtils;
import com.sap.vmc.profiling.util.IndentationPrintStream;

import java.io.PrintStream;

/**
 * Event: monitor contended leave.
 *
 */
public final class MonitorContendedLeaveEventPacket extends ProfilingPacket implements EventWithThreadInfo {
    private static final long serialVersionUID = 4717180542511118672L;

    private final long timeStamp;
    private final long objectId;
    private final ThreadInfo threadInfo;
    private final StackTrace stackTrace;

    /**
     * Same read order as the enter event without the owner thread: time stamp, object id, thread,
     * stack trace.
     */
    public MonitorContendedLeaveEventPacket(ByteConverter dataStream) {
        timeStamp = dataStream.readInt64();
        objectId = dataStream.readInt64();
        threadInfo = dataStream.readThreadInfo();
        stackTrace = dataStream.readStackTrace();
    }

    @Override
    public int getType() {
        return 585;
    }

    public final ThreadInfo getThreadInfo() {
        return threadInfo;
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

    /**
     * Builds a new packet on each call with only a fixed label. None of this event's object id,
     * thread or time stamp is copied into it.
     */
    public VirtualEventPacket getVirtualEnterEvent() {
        return new VirtualEventPacket("virtual monitor enter event");
    }

    @Override
    public void print(PrintStream out) {
        // Runs before anything is written so that this line itself is printed at the reduced
        // indentation.
        if (out instanceof IndentationPrintStream) {
            ((IndentationPrintStream)out).decIndent();
        }
        out.print("Leave contended monitor event: ");
        out.print("objectId: 0x");
        out.print(Long.toHexString(objectId));
        out.print(", time stamp ");
        out.print(timeStamp);
        out.print(", thread \"");
        threadInfo.print(out);
        out.print("\" ");
        stackTrace.print(out);
    }

    @Override
    public void toStringBuilder(StringBuilder sb) {
        // Yields "unlock monitor of " followed by the hex object id, with no thread named.
        sb.append("unlock monitor of ");
        sb.append(AttributeUtils.toHex(objectId));
    }

    @Override
    public Attribute[] getAttributes() {
        return new Attribute[] {
            new Attribute("object ID", AttributeUtils.toHex(objectId)),
            new Attribute("time stamp", timeStamp),
            new Attribute("thread", threadInfo),
            new Attribute("stack trace", stackTrace)
        };
    }

}
