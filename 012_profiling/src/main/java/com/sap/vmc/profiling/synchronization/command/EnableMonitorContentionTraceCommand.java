/*
 * Command that turns on the monitor contention trace, with an optional class filter sent as a
 * length-prefixed UTF-8 string. writeToStream and readFromStream share one layout: type, total
 * size, 8-byte id, then the filter only when one is set.
 */
package com.sap.vmc.profiling.synchronization.command;

import com.sap.vmc.profiling.ClassFilter;
import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.exception.ClassFilterParseException;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Enables the monitor contention trace, optionally restricted by a class filter.
 *
 */
public final class EnableMonitorContentionTraceCommand extends Command {
    /**
     * Null means no filter. In that case no filter bytes are written and print shows 'null'.
     */
    public final ClassFilter filter;

    public EnableMonitorContentionTraceCommand(ClassFilter filter) {
        this.filter = filter;
    }

    @Override
    public int getType() {
        return 32;
    }

    @Override
    public void print(PrintStream out) {
        out.print("Enable monitor contention trace (");
        out.print("filter '");
        out.print(filter);
        out.println("')");
    }

    @Override
    public void writeToStream(DataOutputStream out) throws IOException {
        byte[] filterAsUtf8 = (filter != null) ? UTF8Util.asByteArray(filter.toString()) : null;
        // The size counts the whole command: 2 bytes of type, 2 of size and 8 of id give 12. A
        // filter adds a 2-byte length plus its bytes, so a 5-byte filter gives 19.
        int size = 12;
        if (filterAsUtf8 != null) {
            size += 2 + filterAsUtf8.length;
        }
        writeUint16(out, getType());
        writeUint16(out, size);
        out.writeLong(getId());
        if (filterAsUtf8 != null) {
            writeUint16(out, filterAsUtf8.length);
            out.write(filterAsUtf8);
        }
    }

    /**
     * Reads a EnableMonitorContentionTraceCommand from the passed DataInputStream, assuming that the command's type
     * code has already been read from the stream.
     */
    public static EnableMonitorContentionTraceCommand readFromStream(DataInputStream in) throws IOException, ClassFilterParseException {
        int size = readUint16(in);
        in.readLong(); // throw away id

        ClassFilter classFilter = null;
        // A size of exactly 12 means no filter was sent and rebuilds a null filter. The id read
        // above is not kept.
        if (size > 12) {
            classFilter = new ClassFilter(UTF8Util.asString(readUtf8(in)));
        }

        return new EnableMonitorContentionTraceCommand(classFilter);
    }

}
