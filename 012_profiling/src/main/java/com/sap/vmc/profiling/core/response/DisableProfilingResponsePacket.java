/*
 * Decodes the reply to a disable-profiling request. Its body is only what the ResponsePacket
 * constructor reads from the converter, and printing gives a fixed message.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public class DisableProfilingResponsePacket extends ResponsePacket {
    private static final long serialVersionUID = -4645874185635648486L;

    public DisableProfilingResponsePacket(ByteConverter byteConverter) {
        super(byteConverter);
    }

    /**
     * Type code 1301 marks this reply; the enable reply uses 1300.
     */
    public int getType() {
        return 1301;
    }

    /**
     * Print detailed data for this packet.
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Profiling disabled");
    }
}
