/*
 * Decodes the reply to a set-event-buffer-size request into four sizes: requested, adjusted, old
 * and new. The print method uses the inherited isSuccess result to choose between a success
 * message and a failure message.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public class SetEventBufferSizeResponsePacket extends ResponsePacket {
    private static final long serialVersionUID = -6106549769666445722L;
    private final int oldSize;
    private final int newSize;
    private final int requestedSize;
    private final int adjustedSize;

    public SetEventBufferSizeResponsePacket(ByteConverter byteConverter) {
        // After the ResponsePacket constructor has been handed the converter, the four ints are
        // read in the order requested, adjusted, old, new.
        super(byteConverter);
        this.requestedSize = byteConverter.readInt32();
        this.adjustedSize = byteConverter.readInt32();
        this.oldSize = byteConverter.readInt32();
        this.newSize = byteConverter.readInt32();
    }

    public int getType() {
        return 1002;
    }

    public int getRequestedSize() {
        return this.requestedSize;
    }

    public int getAdjustedSize() {
        return this.adjustedSize;
    }

    /**
     * @return the old buffer size.
     */
    public int getOldSize() {
        return this.oldSize;
    }

    /**
     * @return the new buffer capacity.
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
        if (isSuccess()) {
            stream.print("Set event buffer size from ");
        } else {
            stream.print("Failed setting event buffer size from ");
        }
        // The message reports the old and adjusted sizes; newSize is not printed.
        stream.print(oldSize);
        stream.print(" to ");
        stream.print(adjustedSize);
        // With requested 1000 and adjusted 1024, the output ends "to 1024 (requested 1000)"; equal
        // values drop the suffix.
        if (requestedSize != adjustedSize) {
            stream.print(" (requested ");
            stream.print(requestedSize);
            stream.print(")");
        }
    }
}
