/*
 * Serializes and parses a command that sets the event buffer size, sent as a four-byte int after
 * the type 13, the header value 16 and the command id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Set event buffer size command.
 */
public final class SetEventBufferSizeCommand extends Command {

    private final int size;

    public SetEventBufferSizeCommand(int size) {
        this.size = size;
    }

    public int getType() {
        return 13;
    }

    public void print(PrintStream stream) {
        stream.println("Set event buffer size to " + size);
    }

    public void writeToStream(DataOutputStream stream) throws IOException { 
        writeUint16(stream,getType());
        // 16 here against 12 in commands without a payload; the difference matches the int written
        // below.
        writeUint16(stream,16);
        stream.writeLong(getId());
        // writeInt and readInt carry the whole int range, so any size, zero or negative included,
        // is rebuilt unchanged.
        stream.writeInt(size);
    }

    public static SetEventBufferSizeCommand readFromStream(DataInputStream stream) throws IOException {
        readUint16(stream, 16);
        stream.readLong();  // id
        int eventBufferSize = stream.readInt();
        return new SetEventBufferSizeCommand(eventBufferSize);
    }

}
