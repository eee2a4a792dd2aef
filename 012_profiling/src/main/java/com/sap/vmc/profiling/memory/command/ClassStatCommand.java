/*
 * Shared base for the class statistic commands, which carry an optional list of age ranges after
 * the common header. On the wire a record is a 16-bit type, a 16-bit total length, the 64-bit id,
 * then a 16-bit range count followed by two 32-bit ints per range. Subclasses supply getType and
 * call readFromStreamHelper, which starts at the length field, so the caller must already have
 * consumed the type. A zero count reads back as null, and subclasses use that null to choose their
 * constructor without ranges.
 */
package com.sap.vmc.profiling.memory.command;

import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.memory.AgeRange;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public abstract class ClassStatCommand extends Command {

    /**
     * Null only after the no-argument constructor; otherwise non-null with non-null elements. The
     * caller's array is stored as it is, so later changes to it show up here.
     */
    private final AgeRange[] ageRanges;

    /**
     * Constructor used by sub classes. All instance variables are set to
     * <code>null</code>.
     */
    protected ClassStatCommand() {
        this.ageRanges = null;
    }


    protected ClassStatCommand(AgeRange ageRange) {
        // A null argument gets no special handling; it becomes a one-element array and fails the
        // element check below.
        this(new AgeRange[]{ ageRange });
    }

    /**
     * Creates a new instance of ClassStatCommand
     */
    protected ClassStatCommand(AgeRange[] ageRanges) {
        if (ageRanges == null) {
            throw new IllegalArgumentException("The parameter \"ageRanges is null.");
        }
        for (int i = 0; i < ageRanges.length; i++) {
            if (ageRanges[i] == null) {
                throw new IllegalArgumentException("One of the elements within the \"ageRanges\" array is null.");
            }
        }
        this.ageRanges = ageRanges;
    }


    /**
     * @see {@link com.sap.vmc.profiling.Command#print}
     */
    public void print(PrintStream out) {
        out.println("(age ranges = ");

        if (this.ageRanges != null) {
            out.print("age ranges = ");
            for (int i = 0; i < ageRanges.length; i++) {
                if (i == 0) {
                    out.print("(");
                }
                else {
                    out.print(" (");
                }
                out.print(ageRanges[i].getLowerLimit());
                out.print(",");
                out.print(ageRanges[i].getUpperLimit());
                out.println(")");
            }
        }
        else {
            out.print("no age ranges");
        }

        out.println(')');
    }


    /**
     * @see {@link com.sap.vmc.profiling.Command#writeToStream}
     */
    public void writeToStream(DataOutputStream out) throws IOException {
        // Header of type, length and id (2 + 2 + 8) plus the 2-byte count, then 8 bytes per range;
        // for example, three ranges give 14 + 24 = 38.
        int len = 2 + 2 + 8 + 2;

        if (ageRanges != null) {
            len += ageRanges.length * 8;
        }
        writeUint16(out, getType());
        writeUint16(out, len);
        out.writeLong(getId());
        if (ageRanges != null) {
            writeUint16(out, ageRanges.length);
            for (int i = 0; i < ageRanges.length; i++) {
                out.writeInt(ageRanges[i].getLowerLimit());
                out.writeInt(ageRanges[i].getUpperLimit());
            }
        }
        else {
            writeUint16(out, 0);
        }
    }

    protected static AgeRange[] readFromStreamHelper(DataInputStream in) throws IOException {
        // Skips the length field and the id, leaving the stream at the range count.
        readUint16(in);
        in.readLong();
        int len = readUint16(in);
        // A written empty array also produces count 0, so it reads back the same as a command with
        // no ranges.
        if (len == 0) {
            return null;
        }
        AgeRange[] ranges = new AgeRange[len];
        for (int i = 0; i < len; i++) {
            // Java evaluates arguments left to right, so the first int becomes the lower limit; a
            // negative lower limit, or an upper limit below the lower one, throws
            // IllegalArgumentException.
            AgeRange range = new AgeRange(in.readInt(), in.readInt());
            ranges[i] = range;
        }
        return ranges;
    }

}
