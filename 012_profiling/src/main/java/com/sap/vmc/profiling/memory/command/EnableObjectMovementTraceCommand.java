/*
 * Command with type code 42 that carries a stack frame count and an optional class filter. Its
 * record is the 12-byte header, a 32-bit frame count and, only when a filter is set, a 16-bit byte
 * count with the filter's toString text as UTF-8. There is no presence flag; the reader compares
 * the length field with 16 to tell whether filter bytes follow. The layout matches the allocation
 * trace command without its silent byte.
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
 * Represents an enable_object_movement_trace command.
 */
public class EnableObjectMovementTraceCommand extends Command {

    public final int stackFrames;
    /**
     * May be null, meaning the record ends after the frame count.
     */
    public final ClassFilter filter;


    public EnableObjectMovementTraceCommand(int stackFrames, ClassFilter filter) {
        this.stackFrames = stackFrames;
        this.filter = filter;
    }


    public int getType() {
        return 42;
    }


    public void print(PrintStream out) {
        out.println("Enable object movement trace (");
        out.print("\tstack frames = ");
        out.println(this.stackFrames);
        out.print(", filter=\"");
        // A null filter prints as the text null.
        out.print(filter);
        out.println("\")");
    }


    public void writeToStream(DataOutputStream out) throws IOException {
        byte[] filtBytes;
        if (this.filter == null) {
            filtBytes = null;
        }
        else {
            filtBytes = UTF8Util.asByteArray(this.filter.toString());
        }
        // Header of 12 plus 4 for the frame count gives 16 without a filter; for example, a 7-byte
        // filter text adds 2 + 7, for 25.
        int len = 2 + 2 + 8 + 4;
        if (filtBytes != null) {
            // Length of the utf8 filter string plus two bytes for the length record
            len += 2 + filtBytes.length;
        }
        writeUint16(out, getType());
        writeUint16(out, len);
        out.writeLong(getId());
        out.writeInt(this.stackFrames);
        if (filtBytes != null) {
            writeUint16(out, filtBytes.length);
            out.write(filtBytes);
        }
    }


    public static EnableObjectMovementTraceCommand readFromStream(DataInputStream in) throws IOException, ClassFilterParseException {
        // The length is kept because it is the only sign that a filter follows.
        int len = readUint16(in);
        in.readLong();
        int stackFrames = in.readInt();
        ClassFilter filt = null;
        // Any length above 16 means filter bytes follow. Parsing that text in the ClassFilter
        // constructor can throw ClassFilterParseException.
        if (len > 2 + 2 + 8 + 4) {
            filt = new ClassFilter(UTF8Util.asString(readUtf8(in)));
        }
        return new EnableObjectMovementTraceCommand(stackFrames, filt);
    }
}
