/*
 * Serializes and parses the command that disables profiling; its message carries no payload, only
 * the type 41, the header value 12 and the command id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Disable profiling command.
 */
public class DisableProfilingCommand extends Command {

    @Override
    public int getType() {
        return 41;
    }

    @Override
    public void print(PrintStream stream) {
        stream.println("Disable profiling");
    }

    @Override
    public void writeToStream(DataOutputStream stream) throws IOException {
        // Writes the type first, then 12, then the id; readFromStream expects the same layout,
        // minus the type, which it never reads.
        writeUint16(stream,getType());
        writeUint16(stream,12);
        stream.writeLong(getId());
    }

    public static DisableProfilingCommand readFromStream(DataInputStream stream) throws IOException {
        readUint16(stream,12);
        // The id is read only to move past it; the new command does not receive it.
        stream.readLong();
        return new DisableProfilingCommand();
    }

}
