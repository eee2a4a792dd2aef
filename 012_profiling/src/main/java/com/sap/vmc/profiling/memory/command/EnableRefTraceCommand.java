/*
 * Command with type code 7 that starts reference tracing, with an optional class filter and a flag
 * for dumping shared closure roots. Its record is the 12-byte header, one boolean byte and, only
 * when a filter is set, a 16-bit byte count followed by the filter's toString text as UTF-8. The
 * flag comes before the filter, and the reader decides from the length field alone whether filter
 * bytes follow.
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

public final class EnableRefTraceCommand extends Command {

    /**
     * May be null, meaning the record ends after the flag byte.
     */
    public final ClassFilter filter;
    public final boolean dumpSharedClosureRoots;


    public EnableRefTraceCommand(ClassFilter filter, boolean dumpSharedClosureRoots) {
        this.filter = filter;
        this.dumpSharedClosureRoots = dumpSharedClosureRoots;
    }


    public int getType() {
        return 7;
    }


    public void print(PrintStream out) {
        out.print("Enabled reference trace (filter = \"");
        // A null filter prints as the text null inside the quotes.
        out.print(this.filter);
        out.print("\", dumpSharedClosureRoots = ");
        out.print(this.dumpSharedClosureRoots);
        out.println(')');
    }


    public void writeToStream(DataOutputStream out) throws IOException {
        byte[] filterBytes;
        if (this.filter != null) {
            filterBytes = UTF8Util.asByteArray(this.filter.toString());
        }
        else {
            filterBytes = null;
        }
        // Header of 12 plus 1 flag byte gives 13 without a filter; for example, a 20-byte filter
        // text adds 2 + 20, for 35.
        int len = 2 + 2 + 8 + 1;
        if (filterBytes != null) {
            // Length of the utf8 filter string plus two bytes for the length record
            len += 2 + filterBytes.length;
        }
        writeUint16(out, getType());
        writeUint16(out, len);
        out.writeLong(getId());
        // The flag must be written before the filter, because the reader reads it right after the
        // id.
        out.writeBoolean(this.dumpSharedClosureRoots);
        if (filterBytes != null) {
            writeUint16(out, filterBytes.length);
            out.write(filterBytes);
        }
    }


    public static EnableRefTraceCommand readFromStream(DataInputStream in) throws IOException, ClassFilterParseException {
        // The length is kept because it alone shows whether filter bytes follow the flag.
        int len = readUint16(in);
        in.readLong();
        boolean dumpSharedClosureRoots = in.readBoolean();
        ClassFilter filter = null;
        // Any length above 13 means filter bytes follow. The ClassFilter constructor parses that
        // text again and may throw ClassFilterParseException.
        if (len > 2 + 2 + 8 + 1) {
            filter = new ClassFilter(UTF8Util.asString(readUtf8(in)));
        }
        return new EnableRefTraceCommand(filter, dumpSharedClosureRoots);
    }

}
