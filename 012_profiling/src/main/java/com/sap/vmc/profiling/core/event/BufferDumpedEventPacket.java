/*
 * Parses a buffer-dumped event whose body is one 64-bit duration, and renders it as printed text,
 * as StringBuilder text and as a single attribute, each using the raw value divided by 1000.
 */
package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;

import java.io.PrintStream;

/**
 * Packet of event type buffer was dumped.
 */
public class BufferDumpedEventPacket
        extends ProfilingPacket {

    private static final long serialVersionUID = -312672003351005049L;

    private final long duration;

    public BufferDumpedEventPacket(ByteConverter byteConverter) {
        // Reads exactly one int64; nothing else in the body is consumed.
        duration = byteConverter.readInt64();
    }

    public int getType() {
        return 572;
    }

    public long getDuration() {
        return duration;
    }

    public void print(PrintStream stream) {
        stream.print("Buffer was dumped - dumping took ");
        // Integer division truncates, so a raw 2500 prints as 2.
        stream.print(duration / 1000);
        stream.print(" micro seconds");
    }

    public void toStringBuilder(StringBuilder sb) {
        sb.append("Buffer was dumped in ");
        sb.append( duration / 1000 );
        sb.append(" ms");
    }

    public Attribute[] getAttributes() {
        // Uses the same truncated quotient as the text forms.
        return new Attribute[] { new Attribute("duration (ms)", duration / 1000) };
    }

}
