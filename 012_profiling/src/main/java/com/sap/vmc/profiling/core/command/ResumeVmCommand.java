/*
 * Serializes and parses the resume-VM command, whose message is just the type 35, the header value
 * 12 and the command id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Resume VM command.
 */
public final class ResumeVmCommand extends Command {

    public int getType() {
        return 35;
    }

    public void print(PrintStream stream) {
        stream.println("Resume VM");
    }

    public void writeToStream(DataOutputStream stream) throws IOException { 
        // Order is type, 12, id; readFromStream begins at the 12 because it never reads the type.
        writeUint16(stream, getType());
        writeUint16(stream,12);
        stream.writeLong(getId());
    }

    public static ResumeVmCommand readFromStream(DataInputStream stream) throws IOException {
        readUint16(stream, 12);
        // The read id is not handed to the new command.
        stream.readLong();  // id
        return new ResumeVmCommand();
    }

}
