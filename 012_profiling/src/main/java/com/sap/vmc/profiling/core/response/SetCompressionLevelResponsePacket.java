/*
 * Decodes the reply to a set-compression-level request. It holds the level asked for, the level
 * before and the level now in force, and prints how they relate.
 */
package com.sap.vmc.profiling.core.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public class SetCompressionLevelResponsePacket extends ResponsePacket {
    private static final long serialVersionUID = 4087996665012955106L;
    private final int oldLevel;
    private final int newLevel;
    private final int requestedLevel;

    public SetCompressionLevelResponsePacket(ByteConverter byteConverter) {
        super(byteConverter);
        // The wire order is requested, old, new, which differs from the order the fields are
        // declared in.
        this.requestedLevel = byteConverter.readInt32();
        this.oldLevel = byteConverter.readInt32();
        this.newLevel = byteConverter.readInt32();
    }

    public int getType() {
        return 1004;
    }

    public int getRequestedLevel() {
        return this.requestedLevel;
    }

    /**
     * @return the old compression level
     */
    public int getOldLevel() {
        return this.oldLevel;
    }

    /**
     * @return the new compression level
     */
    public int getNewLevel() {
        return this.newLevel;
    }

    /**
     * Print detailed data for this packet.
     * 
     * @param stream
     */
    public void print(PrintStream stream) {
        stream.print("Set compression level from ");
        stream.print(oldLevel);
        stream.print(" to ");
        stream.print(newLevel);
        // The suffix appears only when the applied level differs from the one asked for: old 3,
        // new 6 and requested 9 print "Set compression level from 3 to 6 (requested 9)".
        if (requestedLevel != newLevel) {
            stream.print(" (requested ");
            stream.print(requestedLevel);
            stream.print(")");
        }
    }
}
