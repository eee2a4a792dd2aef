/*
 * Writes and reads the id-only command of type 28. writeToStream emits the type and the length as
 * 16-bit values, then the 64-bit id from getId. readFromStream starts its work at the length.
 */
package com.sap.vmc.profiling.system.command;

import com.sap.vmc.profiling.Command;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class EnableRollTraceCommand extends Command {
  @Override()
  public int getType() {
    return 28;
  }

  @Override()
  public void print(PrintStream stream) {
    stream.println("Enable roll trace");
  }

  @Override()
  public void writeToStream(DataOutputStream stream) throws IOException {
    writeUint16(stream, getType());
    writeUint16(stream, 12); // Length
    stream.writeLong(getId());
  }

  static public EnableRollTraceCommand readFromStream(DataInputStream stream) throws IOException {
    // The type code is not read here, so the caller must already have consumed it. The id is read
    // only to move the stream forward and is not passed to the new command.
    readUint16(stream, 12);
    stream.readLong();
    return new EnableRollTraceCommand();
  }
}
