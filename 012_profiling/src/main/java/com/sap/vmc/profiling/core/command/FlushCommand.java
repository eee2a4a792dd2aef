/*
 * Serializes and parses the flush command, which carries only the type 11, the header value 12 and
 * the command id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Flush command.
 */
public final class FlushCommand extends Command {

    public int getType() {
        return 11;
    }

    public void print(PrintStream stream) {
        stream.println("Flush");
    }

    public void writeToStream(DataOutputStream stream) throws IOException { 
        // Layout is type, 12, id; readFromStream reads the last two, so the type must already have
        // been consumed by the caller.
        writeUint16(stream, getType());
        writeUint16(stream,12);
        stream.writeLong(getId());
    }

    public static FlushCommand readFromStream(DataInputStream stream) throws IOException {
        readUint16(stream, 12);
        // The value is discarded, not given to the new command.
        stream.readLong();  // id
        return new FlushCommand();
    }

}
