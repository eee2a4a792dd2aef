/*
 * Serializes and parses a command that sets the mapping buffer size as a four-byte int following
 * the type 14, the header value 16 and the command id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Set mapping buffer size command.
 */
public final class SetMappingBufferSizeCommand extends Command {

    private final int size;

    public SetMappingBufferSizeCommand(int size) {
        this.size = size;
    }

    public int getType() {
        return 14;
    }

    public void print(PrintStream stream) {
        stream.println("Set mapping buffer size to " + size);
    }

    public void writeToStream(DataOutputStream stream) throws IOException { 
        writeUint16(stream,getType());
        // The header value rises from 12 to 16 to match the int that follows the id.
        writeUint16(stream,16);
        stream.writeLong(getId());
        stream.writeInt(size);
    }

    public static SetMappingBufferSizeCommand readFromStream(DataInputStream stream) throws IOException {
        // Starts after the type, which this method never reads; the id is skipped and only the int
        // is kept.
        readUint16(stream, 16);
        stream.readLong();  // id
        // Any int written by writeToStream, including zero or a negative value, is read back
        // exactly.
        int mappingBufferSize = stream.readInt();
        return new SetMappingBufferSizeCommand(mappingBufferSize);
    }

}
