/*
 * Decodes the answer to an is-suspending-VM query into a command id, a time stamp and a flag.
 * Unlike the other replies here, it extends ProfilingPacket directly and reads every field itself.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;

import java.io.PrintStream;

public class IsSuspendingVmResponsePacket extends ProfilingPacket {
    private static final long serialVersionUID = 4907016197127014374L;
    private final long id;
    private final long timeStamp;
    private final boolean isSuspending;

    public IsSuspendingVmResponsePacket(ByteConverter byteConverter) {
        super();
        // The wire order is fixed: a 64-bit command id, then the time stamp, then one byte.
        // Reordering these reads would misalign each later field.
        this.id = byteConverter.readInt64();
        this.timeStamp = byteConverter.readTimeStamp();
        // Any nonzero byte counts as true, so 1 and 255 both mean suspending.
        this.isSuspending = byteConverter.readInt8() != 0;
    }

    public final long getId() {
        return id;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public int getType() {
        return 1200;
    }

    /**
     * Print detailed data for this packet
     * 
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("IsSuspendingVm response for command id ");
        stream.print(id);
        stream.print(" : is ");
        // For id 7 and a zero flag, the output is "IsSuspendingVm response for command id 7 : is
        // not suspending VM".
        if (!isSuspending) {
            stream.print("not ");
        }
        stream.print("suspending VM");
    }

    public boolean isSuspending() {
        return this.isSuspending;
    }

    /**
     * get a string representation of this object's attributes.
     * 
     * @param s
     *            StringBuilder on which to append attributes.
     */
    @Override
    public void toStringBuilder(StringBuilder s) {
    }

    public Attribute[] getAttributes() {
        return null;
    }

}
