/*
 * Decodes the reply to a flush request. It adds no fields to ResponsePacket and prints a constant
 * message.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public class FlushResponsePacket extends ResponsePacket {
    private static final long serialVersionUID = 806901313439263290L;

    /**
     * All reading is left to the ResponsePacket constructor, which receives this same converter.
     */
    public FlushResponsePacket(ByteConverter byteConverter) {
        super(byteConverter);
    }

    public int getType() {
        return 1000;
    }

    /**
     * Print detailed data for this packet.
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Flushed");
    }
}
