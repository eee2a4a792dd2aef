package com.sap.vmc.profiling.synchronization.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Disables the monitor contention trace.
 *
 */
public final class DisableMonitorContentionTraceCommand extends Command {
    /**
     * Wire type code; readers pick this class by the code already consumed from the stream.
     */
    @Override
    public int getType() {
        return 33;
    }

    @Override
    public void print(PrintStream out) {
        out.println(toString());
    }

    @Override
    public String toString() {
        return "DisableMonitorContentionTraceCommand []";
    }

    @Override
    public void writeToStream(DataOutputStream out) throws IOException {
        writeUint16(out, getType());
        // Size 12 is the size field's own 2 bytes, the type's 2 bytes and the 8-byte id, with no
        // payload.
        writeUint16(out, 12);
        out.writeLong(getId());
    }

    /**
     * Reads a DisableMonitorContentionTraceCommand from the passed DataInputStream, assuming that the command's type
     * code has already been read from the stream.
     */
    public static DisableMonitorContentionTraceCommand readFromStream(DataInputStream in) throws IOException {
        readUint16(in, 12);
        in.readLong(); // throw away id
        return new DisableMonitorContentionTraceCommand();
    }

}
