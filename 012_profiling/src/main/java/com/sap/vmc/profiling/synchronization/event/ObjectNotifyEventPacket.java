/*
 * Event packet for a call to notify or notifyAll, decoded from a ByteConverter into the calling
 * thread, the monitor object id, a notifyAll flag, the threads that were woken and a stack trace.
 * Its read order differs from the monitor packets: the thread comes before the object id, and a
 * one-byte flag and a counted thread list sit between the id and the stack trace. The notified
 * threads appear in print, getAttributes and getNotifiedThreads, but not in toStringBuilder.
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
 * Contains the information that has been sent by the agent when some of java.lang.Object .notify() and .notifyAll()
 * has been called from within the Java program.
 *
 *
 */
public final class ObjectNotifyEventPacket extends ProfilingPacket implements EventWithThreadInfo {
    private static final long serialVersionUID = 579303119342479186L;
    private ThreadInfo threadInfo;
    private long timeStamp;
    private long objectWaitId;
    private StackTrace stackTrace;
    private boolean isNotifyAll;

    /**
     * Notified threads in stream order. The array is empty when the count read is 0.
     */
    private ThreadInfo[] threads;

    /**
     * Reads this Packet from the passed byte converter.
     *
     * @param dataStream
     *            the byte converter to read the packet data from.
     */
    public ObjectNotifyEventPacket(ByteConverter dataStream) {
        timeStamp = dataStream.readInt64();
        threadInfo = dataStream.readThreadInfo();
        objectWaitId = dataStream.readInt64();

        // A flag byte of 1 means notifyAll. Any other value yields false, and the value 0 is
        // checked only by the assert when assertions are enabled.
        int temp = dataStream.readInt8();
        if (temp == 1) {
            isNotifyAll = true;
        } else {
            isNotifyAll = false;
            assert (temp == 0);
        }
        // The count sizes the array directly, so a negative count makes the allocation throw
        // NegativeArraySizeException.
        int nrOfThreads = dataStream.readInt32();
        threads = new ThreadInfo[nrOfThreads];

        for (int i = 0; i < nrOfThreads; i++) {
            threads[i] = dataStream.readThreadInfo();
        }

        stackTrace = dataStream.readStackTrace();
    }

    @Override
    public int getType() {
        return 582;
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
     * @return the objectWaitId
     */
    public final long getObjectWaitId() {
        return objectWaitId;
    }

    /**
     * @return the stack trace
     */
    public final StackTrace getStackTrace() {
        return stackTrace;
    }

    @Override
    public void print(PrintStream out) {

        if (isNotifyAll) {
            out.print("Object.notifyAll() event: ");
        } else {
            out.print("Object.notify() event: ");
        }
        out.print("objectWaitId: 0x");
        out.print(Long.toHexString(objectWaitId));
        out.print(", time stamp ");
        out.print(timeStamp);
        out.print(", thread \"");
        threadInfo.print(out);
        out.print("\", notified ");
        out.print(threads.length);
        out.print(" thread(s): (");
        // Prints each thread's string form, not its print output, quoted and separated by a comma
        // and space: two threads print as ("t1", "t2"), and an empty list prints as ().
        for (int i = 0; i < threads.length; i++) {
            out.print('"');
            out.print(threads[i]);
            if (i == threads.length - 1) {
                out.print('"');
            } else {
                out.print("\", ");
            }
        }
        out.print(')');
        stackTrace.print(out);
    }

    /**
     * Returns the packet's own array rather than a copy, so writes into it change this packet.
     */
    public ThreadInfo[] getNotifiedThreads() {
        return threads;
    }

    /**
     * @return <code>true</code> if notifyAll was called
     */
    public boolean isNotifyAll() {
        return isNotifyAll;
    }

    @Override
    public void toStringBuilder(StringBuilder sb) {
        sb.append("notify ");
        // Produces "notify all thread(s) waiting on monitor of " for notifyAll or "notify one of
        // thread(s) waiting on monitor of " for notify, followed by the hex object id.
        sb.append(isNotifyAll ? "all" : "one of");
        sb.append(" thread(s) waiting on monitor of ");
        sb.append(AttributeUtils.toHex(objectWaitId));
    }

    @Override
    public Attribute[] getAttributes() {
        return new Attribute[] {
                new Attribute("object ID", AttributeUtils.toHex(objectWaitId)),
                new Attribute("time stamp", timeStamp),
                new Attribute("notify all", isNotifyAll),
                new Attribute("thread", threadInfo),
                new Attribute("notified thread", threads),
                new Attribute("stack trace", stackTrace)
            };
    }

}
