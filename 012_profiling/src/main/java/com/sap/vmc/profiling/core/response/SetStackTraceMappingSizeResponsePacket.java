/*
 * Decodes the reply to a set-stack-trace-mapping-size request. Three ints arrive in the order
 * requested, old, new, and each is multiplied by 1024 * 1024 before it is stored, so the getters
 * and print return the scaled values.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public class SetStackTraceMappingSizeResponsePacket extends ResponsePacket {
    private static final long serialVersionUID = -7221571767367213359L;
    private final int oldSize;
    private final int newSize;
    private final int requestedSize;    

    public SetStackTraceMappingSizeResponsePacket(ByteConverter byteConverter) {
        super(byteConverter);
        // The scaling uses int arithmetic: 4 becomes 4194304, while 2048 gives 2^31, which wraps
        // to -2147483648.
        this.requestedSize = (byteConverter.readInt32()) * 1024 * 1024;
        this.oldSize = (byteConverter.readInt32()) * 1024 * 1024;
        this.newSize = (byteConverter.readInt32()) * 1024 * 1024;
    }

    public int getType() {
        return 1003;
    }

    public int getRequestedSize() {
        return this.requestedSize;
    }

   
    /**
     * @return the old stack trace mapping size.
     */
    public int getOldSize() {
        return this.oldSize;
    }

    /**
     * @return the new stack trace mapping capacity.
     */
    public int getNewSize() {
        return this.newSize;
    }

    /**
     * Print detailed data for this packet.
     * 
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Set stack trace mapping size from ");
        stream.print(oldSize);
        stream.print(" to ");
        stream.print(newSize);
        // The comparison uses the scaled values. With 8 requested and 4 new, the output ends "to
        // 4194304 (requested 8388608)"; when they are equal, the suffix is dropped.
        if (requestedSize != newSize) {
            stream.print(" (requested ");
            stream.print(requestedSize);
            stream.print(")");
        }
    }
}
