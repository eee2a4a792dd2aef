/*
 * Decodes the reply to a suspend-VM request. It reads nothing beyond the ResponsePacket
 * constructor and prints a fixed message.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public class SuspendVmResponsePacket extends ResponsePacket {
    private static final long serialVersionUID = 3510596873440767046L;

    public SuspendVmResponsePacket(ByteConverter byteConverter) {
        super(byteConverter);
    }

    /**
     * Type code 1029, directly before the resume reply's 1030.
     */
    public int getType() {
        return 1029;
    }

    /**
     * Print detailed data for this packet.
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Suspended VM");
    }
}
