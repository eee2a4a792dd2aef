/*
 * Command with no parameters and type code 45 that turns off the shared GC statistic. The record
 * holds only the 12-byte header of type, length and id, and the type is read before readFromStream
 * is called.
 */
package com.sap.vmc.profiling.memory.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class DisableSharedGcStatisticCommand extends Command {

    /**
     * @see {@link com.sap.vmc.profiling.Command#getType()}
     */

    public int getType() {
        return 45;
    }


    /**
     * @see {@link com.sap.vmc.profiling.Command#print}
     */
    public void print(PrintStream out) {
        out.println("Disable Shared GC statistic");
    }


    /**
     * @see {@link com.sap.vmc.profiling.Command#writeToStream}
     */
    public void writeToStream(DataOutputStream out) throws IOException {
        writeUint16(out, getType());
        // The length counts the full record: 2-byte type, 2-byte length and 8-byte id.
        writeUint16(out, 2 + 2 + 8);
        out.writeLong(getId());
    }

    public static DisableSharedGcStatisticCommand readFromStream(DataInputStream in) throws IOException {
        // Gives the expected length 12, then consumes the id so that parsing can go on at the next
        // record.
        readUint16(in, 2 + 2 + 8);
        in.readLong();
        return new DisableSharedGcStatisticCommand();
    }
}
