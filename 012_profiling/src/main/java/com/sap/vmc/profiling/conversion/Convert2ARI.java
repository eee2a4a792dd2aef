package com.sap.vmc.profiling.conversion;

import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.ProfilingSession;
import com.sap.vmc.profiling.method.event.TimeSampleEventPacket;

import java.io.IOException;

/**
 * This class converts a .prof file into a binary .ari file that can be read by
 * Java Profiler
 */
public class Convert2ARI {

    /**
     * Creates a binary .ari file from a given .prof file
     * 
     * @param profFileName
     *            The full name of the .prof file
     * @param ariFileName
     *            The full name of the .ari file
     */
    public static void generateARIFile(String profFileName, String ariFileName) {
        ProfilingSession session = new ProfilingSession();
        ARIPacketWriter writer = null;
        try {
            writer = new ARIPacketWriter(ariFileName);
            writer.writeHeader();
            // The header is already in the buffer before the input is opened, so a failing input
            // still leaves an output file that holds the header.
            ProfilingReader reader = session.add(profFileName);
            ProfilingPacket packet = null;
            while ((packet = reader.nextPacket()) != null) {
                // 571: time sample event
                if (packet.getType() == 571) {
                    writer.writeSample((TimeSampleEventPacket) packet);
                }
            }
        } catch (IOException ex) {
            // Errors are printed rather than rethrown, so a caller cannot tell a failed conversion
            // from a successful one.
            ex.printStackTrace();
        } finally {
            // Both are closed in finally so the buffered ARI data is flushed even after an error;
            // writer stays null if the output file could not be opened.
            if (session != null) {
                session.close();
            }
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * @param args
     *            [0]: profFileName [1]: ariFileName
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("Syntax: ProfilingReader <prof-file> <ari-file>");
        } else {
            generateARIFile(args[0], args[1]);

        }
    }

}
