/*
 * Decodes and prints one time-based stack sample. It holds the sampled thread, a 64-bit system
 * time, the captured stack trace and a 32-bit sample count, read from the ByteConverter in that
 * order. The getters return each field as stored. print writes the fields and then the stack
 * trace's own output, and getAttributes lists them as named attributes. toStringBuilder gives only
 * a fixed phrase without any field values, and unlike the method trace packets this class never
 * changes indentation.
 */
package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.ThreadInfo;

import java.io.PrintStream;

public final class TimeSampleEventPacket extends ProfilingPacket
    implements EventWithThreadInfo
{
    /**
     * The four reads must match the order of the values in the stream: thread, time, stack trace,
     * then count.
     */
    public TimeSampleEventPacket (ByteConverter bc)
    {
        this.threadInfo = bc.readThreadInfo();
        this.systemTime = bc.readInt64();
        this.stackTrace = bc.readStackTrace();
        this.samplesSinceLastSample = bc.readInt32();
    }

    public int getType()
    {
        // Fixed type code for this packet kind; the method trace packets use 0x23f, 0x242 and
        // 0x243.
        return 0x23b;
    }

    /**
     * @return The ThreadInfo of the thread being examined.
     */
    public final ThreadInfo getThreadInfo()
    {
        return this.threadInfo;
    }

    /**
     * @return The system time.
     */
    public final long getSystemTime()
    {
        return this.systemTime;
    }

    /**
     * @return The StackTrace.
     */
    public final StackTrace getStackTrace()
    {
        return this.stackTrace;
    }

    /**
     * @return The Number of Samples since the Last Sample event 
     */
    public final int getNrOfRequestedSamples()
    {
        // Returns the count read last in the constructor, stored in samplesSinceLastSample.
        return this.samplesSinceLastSample;
    }

    public void print(PrintStream out)
    {
        // Nothing up to the stack trace ends with a newline, so time, thread and count all go on
        // one line; threadInfo.print writes its part straight to the same stream.
        out.print("Time based stack sample event: ");
        out.print("system time ");
        out.print('"');
        out.print(systemTime);

        out.print(", ");
        out.print("Thread ");
        out.print('"');
        threadInfo.print(out);
        
        out.print(", ");
        out.print("Number of requested Samples ");
        out.print('"');
        out.print(samplesSinceLastSample);
        out.print('"');

        // The stack trace follows the closing quote of the count directly; this method writes no
        // separator between them.
        stackTrace.print(out);
    }

    public void toStringBuilder(StringBuilder buffer) 
    {
        // Every sample gives the same text here, whatever its time, thread or stack.
        buffer.append("take time-based stack sample");
    }

    /**
     * @see com.sap.vmc.profiling.ProfilingPacket#getAttributes()
     */
    public Attribute[] getAttributes (){
        // Attribute order is time, count, thread, then stack trace, which differs from the order
        // the constructor reads them.
        return new Attribute[] {
            new Attribute("system time", this.systemTime), 
            new Attribute("nr. of requested samples", this.samplesSinceLastSample), 
            new Attribute("thread", this.threadInfo), 
            new Attribute("stack trace", this.stackTrace) 
            		};
    }
    
    private final ThreadInfo threadInfo;
    private final long systemTime;
    private final StackTrace stackTrace;
    /**
     * Exposed both through getNrOfRequestedSamples and through the "nr. of requested samples"
     * attribute.
     */
    private final int samplesSinceLastSample;

    private static final long serialVersionUID = -759676686158550444L;
} //class TimeSampleEventPacket
