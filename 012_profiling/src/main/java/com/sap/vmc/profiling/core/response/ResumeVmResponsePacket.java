/*
 * Decodes the reply to a resume-VM request. It has no fields of its own, only what ResponsePacket
 * reads, and prints a constant text.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public class ResumeVmResponsePacket extends ResponsePacket {
    private static final long serialVersionUID = 5417458620933798576L;

    public ResumeVmResponsePacket(ByteConverter byteConverter) {
        super(byteConverter);
    }

    /**
     * Type code 1030, one after the suspend reply's 1029.
     */
    public int getType() {
        return 1030;
    }

    /**
     * Print detailed data for this packet.
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Resumed VM");
    }
}
