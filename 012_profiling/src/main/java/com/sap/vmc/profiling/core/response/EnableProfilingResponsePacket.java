/*
 * Decodes the reply to an enable-profiling request. It stores nothing beyond what the
 * ResponsePacket constructor reads, and printing gives a constant text.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public class EnableProfilingResponsePacket extends ResponsePacket {
    private static final long serialVersionUID = -6323135999957911711L;

    public EnableProfilingResponsePacket(ByteConverter byteConverter) {
        super(byteConverter);
    }

    /**
     * Type code 1300, one below the disable reply's 1301.
     */
    public int getType() {
        return 1300;
    }

    /**
     * Print detailed data for this packet.
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Profiling enabled");
    }
}
