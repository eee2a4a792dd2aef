/*
 * Serializes and parses the stop-profiling command, whose message is only the type 1, the header
 * value 12 and the command id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Stop profiling command.
 */
public final class StopProfilingCommand extends Command {

    public int getType() {
        return 1;
    }

    public void print(PrintStream stream) {
        stream.println("Stop profiling");
    }

    public void writeToStream(DataOutputStream stream) throws IOException { 
        // Writes type, 12 and id in that order; readFromStream starts at the 12, so the type must
        // be read by the caller first.
        writeUint16(stream,getType());
        writeUint16(stream,12);
        stream.writeLong(getId());
    }

    public static StopProfilingCommand readFromStream(DataInputStream stream) throws IOException {
        readUint16(stream, 12);
        // Dropped; the new command does not get this value.
        stream.readLong();  // id
        return new StopProfilingCommand();
    }

}
