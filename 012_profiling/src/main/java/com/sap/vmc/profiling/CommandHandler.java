/*
 * Writes each command to the wrapped output stream in its binary form, then flushes so it leaves
 * at once rather than waiting in a buffer.
 */
package com.sap.vmc.profiling;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CommandHandler {
    private DataOutputStream stream;

    public CommandHandler(OutputStream os) {
        stream = new DataOutputStream(os);
    }

    public void sendCommand(Command command) throws IOException {
        command.writeToStream(stream);
        stream.flush();
    }
}
