package com.sap.vmc.profiling.synchronization.command;

import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.synchronization.SharedLockTypeSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Enables the shared lock trace for the given lock types and stack depth.
 *
 */
public final class EnableSharedLockTraceCommand extends Command {
    public final int stackFrames;
    public final SharedLockTypeSet lockTypeSet;

    public EnableSharedLockTraceCommand(int stackFrames, SharedLockTypeSet lockTypeSet) {
        this.stackFrames = stackFrames;
        this.lockTypeSet = lockTypeSet;
    }

    @Override
    public int getType() {
        // Wire type code that selects this command when reading.
        return 26;
    }

    @Override
    public void print(PrintStream out) {
        out.print("Enable shared lock trace (");
        out.print("stack frames ");
        out.print(stackFrames);
        out.print("shared lock types ");
        out.print(lockTypeSet.toString());
        out.println(")");
    }

    @Override
    public void writeToStream(DataOutputStream out) throws IOException {
        writeUint16(out, getType());
        // Fixed size 20: 12 bytes of header and id plus two 4-byte ints for stack frames and the
        // lock type mask.
        writeUint16(out, 20);
        out.writeLong(getId());
        // The stack frame count must be written before the mask, since readFromStream reads them
        // in that order.
        out.writeInt(stackFrames);
        out.writeInt(lockTypeSet.getTypes());
    }

    /**
     * Reads a EnableSharedLockTraceCommand from the passed DataInputStream, assuming that the command's type code
     * has already been read from the stream.
     */
    public static EnableSharedLockTraceCommand readFromStream(DataInputStream in)
            throws IOException {
        readUint16(in, 20);
        in.readLong(); // throw away id
        int stackFrames = in.readInt();
        int lockTypeSet = in.readInt();
        return new EnableSharedLockTraceCommand(stackFrames, new SharedLockTypeSet(lockTypeSet));
    }

}
