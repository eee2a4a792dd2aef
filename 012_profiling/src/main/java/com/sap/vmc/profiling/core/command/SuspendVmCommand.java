/*
 * Serializes and parses the suspend-VM command, carrying only the type 34, the header value 12 and
 * the command id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Suspend VM command.
 */
public final class SuspendVmCommand extends Command {

    public int getType() {
        return 34;
    }

    public void print(PrintStream stream) {
        stream.println("Suspend VM");
    }

    public void writeToStream(DataOutputStream stream) throws IOException { 
        // Layout is type, 12, id; readFromStream does not read the type and starts at the 12.
        writeUint16(stream, getType());
        writeUint16(stream,12);
        stream.writeLong(getId());
    }

    public static SuspendVmCommand readFromStream(DataInputStream stream) throws IOException {
        readUint16(stream, 12);
        // Read only to advance past it; the returned command does not keep it.
        stream.readLong();  // id
        return new SuspendVmCommand();
    }

}
