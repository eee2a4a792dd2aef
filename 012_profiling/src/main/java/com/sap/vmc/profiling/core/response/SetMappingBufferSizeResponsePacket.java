/*
 * Decodes the reply to a set-mapping-buffer-size request, keeping the requested, adjusted, old and
 * new sizes. The print method picks its opening words from the inherited isSuccess result, then
 * reports the old and adjusted sizes.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public class SetMappingBufferSizeResponsePacket extends ResponsePacket {
    private static final long serialVersionUID = -652562296912131209L;
    private final int oldSize;
    private final int newSize;
    private final int requestedSize;
    private final int adjustedSize;

    public SetMappingBufferSizeResponsePacket(ByteConverter byteConverter) {
        // The superclass constructor gets the converter before these reads, so the four ints are
        // taken after it, in the order requested, adjusted, old, new.
        super(byteConverter);
        this.requestedSize = byteConverter.readInt32();
        this.adjustedSize = byteConverter.readInt32();
        this.oldSize = byteConverter.readInt32();
        this.newSize = byteConverter.readInt32();
    }

    public int getType() {
        return 1001;
    }

    public int getRequestedSize() {
        return this.requestedSize;
    }

    public int getAdjustedSize() {
        return this.adjustedSize;
    }

    /**
     * @return the old mapping buffer size.
     */
    public int getOldSize() {
        return this.oldSize;
    }

    /**
     * @return the new mapping buffer capacity.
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
            stream.print("Set mapping buffer size from ");
        } else {
            stream.print("Failed setting mapping buffer size from ");
        }
        stream.print(oldSize);
        stream.print(" to ");
        // The target shown is the adjusted size, not newSize, on both paths.
        stream.print(adjustedSize);
        // Example: requested 500, adjusted 512 and old 256 on success print "Set mapping buffer
        // size from 256 to 512 (requested 500)".
        if (requestedSize != adjustedSize) {
            stream.print(" (requested ");
            stream.print(requestedSize);
            stream.print(")");
        }
    }
}
