/*
 * Serializes and parses a command that sets the stack trace mapping size, sent as a four-byte int
 * after the type 15, the header value 16 and the command id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Set stack trace mapping size command.
 */
public final class SetStackTraceMappingSizeCommand extends Command {

    private final int size;

    public SetStackTraceMappingSizeCommand(int size) {
        this.size = size;
    }

    public int getType() {
        return 15;
    }

    public void print(PrintStream stream) {
        stream.println("Set stack trace mapping size to " + size);
    }

    public void writeToStream(DataOutputStream stream) throws IOException { 
        writeUint16(stream,getType());
        // Uses 16 rather than 12 because an int follows the id, as in the other size commands.
        writeUint16(stream,16);
        stream.writeLong(getId());
        stream.writeInt(size);
    }

    public static SetStackTraceMappingSizeCommand readFromStream(DataInputStream stream) throws IOException {
        // Reads from the header value onward; the caller must already have consumed the type, and
        // the id is read only to step past it.
        readUint16(stream, 16);
        stream.readLong();  // id
        // readInt restores the exact int written, whatever its sign.
        int stackTraceMappingSize = stream.readInt();
        return new SetStackTraceMappingSizeCommand(stackTraceMappingSize);
    }

}
