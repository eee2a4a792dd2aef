/*
 * Event packet for a thread that has acquired a monitor it had to wait for. It holds the time
 * stamp, object id and acquiring thread read from a ByteConverter, and unlike the enter and leave
 * events it has no stack trace or owner. Its print raises the indentation of an
 * IndentationPrintStream, and the leave event's print lowers it again, so output printed between
 * them appears nested.
 */
package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.AttributeUtils;
import com.sap.vmc.profiling.util.IndentationPrintStream;

import java.io.PrintStream;

/**
 * Event: contended monitor entered, occurs once a thread has acquired a monitor it had to wait for.
 *
 */
public final class MonitorContendedEnteredEventPacket extends ProfilingPacket implements EventWithThreadInfo {
    private static final long serialVersionUID = 1130398516161786752L;

    private final long timeStamp;
    private final long objectId;
    private final ThreadInfo threadInfo;

    /**
     * Reads time stamp, object id and thread in the stream's order, and nothing more.
     */
    public MonitorContendedEnteredEventPacket(ByteConverter dataStream) {
        timeStamp = dataStream.readInt64();
        objectId = dataStream.readInt64();
        threadInfo = dataStream.readThreadInfo();
    }

    @Override
    public int getType() {
        return 584;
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

    @Override
    public void print(PrintStream out) {
        out.print("Entered contended monitor event: ");
        out.print("objectId: 0x");
        out.print(Long.toHexString(objectId));
        out.print(", time stamp ");
        out.print(timeStamp);
        out.print(", thread \"");
        threadInfo.print(out);
        // Only an indenting stream is changed; a plain PrintStream gets no nesting. The raised
        // indent stays in effect until a later decIndent.
        if (out instanceof IndentationPrintStream) {
            ((IndentationPrintStream)out).incIndent();
        }
    }

    @Override
    public void toStringBuilder(StringBuilder sb) {
        sb.append("locked monitor of ");
        sb.append(AttributeUtils.toHex(objectId));
    }

    @Override
    public Attribute[] getAttributes() {
        return new Attribute[] {
                new Attribute("object ID", AttributeUtils.toHex(objectId)),
                new Attribute("time stamp", timeStamp),
                new Attribute("thread", threadInfo)
            };
    }

}
