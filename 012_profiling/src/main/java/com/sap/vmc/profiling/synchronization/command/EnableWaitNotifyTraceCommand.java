/*
 * Command that turns on the wait-notify trace, optionally limited by a class filter, using the
 * same wire layout as the monitor contention enable command apart from its type code. The filter
 * travels as its toString form and is parsed back by the ClassFilter constructor, which can throw
 * ClassFilterParseException.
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
 * Enables the wait-notify trace, optionally restricted by a class filter.
 *
 */
public final class EnableWaitNotifyTraceCommand extends Command {
    public final ClassFilter filter;

    public EnableWaitNotifyTraceCommand(ClassFilter filter) {
        this.filter = filter;
    }

    @Override
    public int getType() {
        return 30;
    }

    @Override
    public void print(PrintStream out) {
        out.print("Enable wait-notify trace (");
        out.print("filter '");
        out.print(filter);
        out.println("')");
    }

    @Override
    public void writeToStream(DataOutputStream out) throws IOException {
        // The UTF-8 bytes are computed first because the size field, which is written before the
        // payload, depends on their length.
        byte[] filterAsUtf8 = (filter != null) ? UTF8Util.asByteArray(filter.toString()) : null;
        // The 12 covers type, size and id. A 10-byte filter gives 12 + 2 + 10 = 24.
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
     * Reads a EnableWaitNotifyTraceCommand from the passed DataInputStream, assuming that the command's type code has
     * already been read from the stream.
     */
    public static EnableWaitNotifyTraceCommand readFromStream(DataInputStream in) throws IOException, ClassFilterParseException {
        int size = readUint16(in);
        in.readLong(); // throw away id

        ClassFilter classFilter = null;
        // Any size above 12 is taken to mean a filter follows. The id is read only to move past it
        // in the stream.
        if (size > 12) {
            classFilter = new ClassFilter(UTF8Util.asString(readUtf8(in)));
        }

        return new EnableWaitNotifyTraceCommand(classFilter);
    }

}
