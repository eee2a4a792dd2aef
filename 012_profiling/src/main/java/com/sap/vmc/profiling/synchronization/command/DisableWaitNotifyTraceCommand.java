package com.sap.vmc.profiling.synchronization.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Disables the wait-notify trace.
 *
 */
public final class DisableWaitNotifyTraceCommand extends Command {
    /**
     * Wire type code that selects this command when reading.
     */
    @Override
    public int getType() {
        return 31;
    }

    @Override
    public void print(PrintStream out) {
        out.println(toString());
    }

    @Override
    public String toString() {
        return "DisableWaitNotifyTraceCommand []";
    }

    @Override
    public void writeToStream(DataOutputStream out) throws IOException {
        writeUint16(out, getType());
        // Fixed size 12: two 2-byte header fields plus the 8-byte id, no payload.
        writeUint16(out, 12);
        out.writeLong(getId());
    }

    /**
     * Reads a DisableWaitNotifyTraceCommand from the passed DataInputStream, assuming that the command's type code
     * has already been read from the stream.
     */
    public static DisableWaitNotifyTraceCommand readFromStream(DataInputStream in) throws IOException {
        readUint16(in, 12);
        in.readLong(); // throw away id
        return new DisableWaitNotifyTraceCommand();
    }

}
