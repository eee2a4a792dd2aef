/*
 * Serializes and parses the command asking whether the VM is suspended; the message holds only the
 * type 36, the header value 12 and the command id.
 */
package com.sap.vmc.profiling.core.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * IsSuspendingVm command.
 */
public final class IsSuspendingVmCommand extends Command {

    public int getType() {
        return 36;
    }

    public void print(PrintStream stream) {
        stream.println("is VM suspended");
    }

    public void writeToStream(DataOutputStream stream) throws IOException { 
        // Writes the type before 12 and the id; readFromStream starts at the 12 and therefore
        // relies on the caller having read the type.
        writeUint16(stream, getType());
        writeUint16(stream,12);
        stream.writeLong(getId());
    }

    public static IsSuspendingVmCommand readFromStream(DataInputStream stream) throws IOException {
        readUint16(stream, 12);
        // The value read here is thrown away.
        stream.readLong();  // id
        return new IsSuspendingVmCommand();
    }

}
