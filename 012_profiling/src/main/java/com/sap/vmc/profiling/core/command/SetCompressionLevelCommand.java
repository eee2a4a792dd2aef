/*
 * Serializes and parses a command carrying a compression level as one extra byte after the type
 * 12, the header value 13 and the command id. The header value is one higher than in commands that
 * end at the id, matching the added byte.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Set compression level command.
 */
public final class SetCompressionLevelCommand extends Command {

    /**
     * Stored as int but sent as a single byte, so only levels from -128 to 127 survive a write and
     * read unchanged; 200, for example, comes back as -56.
     */
    private final int compressionLevel;

    /**
     * Creates the command.
     * @param compressionLevel compression level
     */
    public SetCompressionLevelCommand(int compressionLevel) {
        this.compressionLevel = compressionLevel;
    }

    public int getType() {
        return 12;
    }

    public void print(PrintStream stream) {
        stream.println("Set compression level to " + compressionLevel);
    }

    public void writeToStream(DataOutputStream stream) throws IOException { 
        writeUint16(stream, getType());
        writeUint16(stream, 13);
        stream.writeLong(getId());
        // writeByte keeps only the low eight bits of the int.
        stream.writeByte(compressionLevel);
    }

    public static SetCompressionLevelCommand readFromStream(DataInputStream stream) throws IOException {
        // Expects the 13 written after the type; the type itself must already have been consumed.
        readUint16(stream, 13);
        stream.readLong();  // id
        // readByte sign-extends, which is why large levels come back negative.
        byte compressionLevel = stream.readByte();
        return new SetCompressionLevelCommand(compressionLevel);
    }

}
