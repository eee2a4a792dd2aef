/*
 * Serializes and parses the command that enables profiling; like the disable command it carries no
 * payload beyond the type 40, the header value 12 and the id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Enable profiling command.
 */
public class EnableProfilingCommand extends Command {

    @Override
    public int getType() {
        return 40;
    }

    @Override
    public void print(PrintStream stream) {
        stream.println("Enable profiling");
    }

    @Override
    public void writeToStream(DataOutputStream stream) throws IOException {
        // Writes the type, then 12, then the id as a long; readFromStream skips the type, so the
        // caller must already have consumed it.
        writeUint16(stream,getType());
        writeUint16(stream,12);
        stream.writeLong(getId());
    }

    public static EnableProfilingCommand readFromStream(DataInputStream stream) throws IOException {
        readUint16(stream,12);
        // The id value is consumed and dropped rather than passed to the new command.
        stream.readLong();
        return new EnableProfilingCommand();
    }

}
