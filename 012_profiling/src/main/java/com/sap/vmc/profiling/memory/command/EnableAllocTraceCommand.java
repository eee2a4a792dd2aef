/*
 * Command with type code 18 that carries a stack frame count, a silent flag and an optional class
 * filter. Its record is the 12-byte header, a 32-bit frame count, one boolean byte and, only when
 * a filter is set, a 16-bit byte count followed by the filter's toString text as UTF-8. No
 * presence flag is written, so the reader works out from the length field whether filter bytes
 * follow.
 */
package com.sap.vmc.profiling.memory.command;

import com.sap.vmc.profiling.ClassFilter;
import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.exception.ClassFilterParseException;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Represents an enable_alloc_trace command.
 */
public final class EnableAllocTraceCommand extends Command {

    public final int stackFrames;
    public final boolean isSilent;
    /**
     * May be null; in that case no filter bytes are written and the reader leaves the filter null.
     */
    public final ClassFilter filter;


    public EnableAllocTraceCommand(int stackFrames, boolean isSilent, ClassFilter filter) {
        this.stackFrames = stackFrames;
        this.isSilent = isSilent;
        this.filter = filter;
    }


    public int getType() {
        return 18;
    }


    public void print(PrintStream out) {
        out.println("Enable allocation trace (");
        out.print("\tstack frames = ");
        out.println(this.stackFrames);
        out.print(", isSilent = ");
        out.println(this.isSilent);
        out.print(", filter=\"");
        // A null filter prints as the text null inside the quotes.
        out.print(filter);
        out.println("\")");
    }


    public void writeToStream(DataOutputStream out) throws IOException {
        byte[] filtBytes;
        if (this.filter != null) {
            filtBytes = UTF8Util.asByteArray(this.filter.toString());
        }
        else {
            filtBytes = null;
        }
        // Header of 12, plus 4 for the frame count and 1 for the flag, gives 17 without a filter;
        // a 10-byte filter text adds 2 + 10, for 29.
        int len = 2 + 2 + 8 + 4 + 1;
        if (filtBytes != null) {
            // Length of the utf8 filter string plus two bytes for the length record
            len += 2 + filtBytes.length;
        }
        writeUint16(out, getType());
        writeUint16(out, len);
        out.writeLong(getId());
        out.writeInt(this.stackFrames);
        // Field order must match readFromStream: the frame count, then the flag, then the optional
        // filter.
        out.writeBoolean(this.isSilent);
        if (filtBytes != null) {
            writeUint16(out, filtBytes.length);
            out.write(filtBytes);
        }
    }


    public static EnableAllocTraceCommand readFromStream(DataInputStream in) throws IOException, ClassFilterParseException {
        // The length field is kept and tested below to decide whether a filter follows.
        int len = readUint16(in);
        in.readLong();
        int stackFrames = in.readInt();
        boolean silent = in.readBoolean();
        ClassFilter filt = null;
        // Any length above 17 means filter bytes follow. The ClassFilter constructor parses that
        // text again, which is why this method declares ClassFilterParseException.
        if (len > 2 + 2 + 8 + 4 + 1) {
            filt = new ClassFilter(UTF8Util.asString(readUtf8(in)));
        }
        return new EnableAllocTraceCommand(stackFrames, silent, filt);
    }
}
