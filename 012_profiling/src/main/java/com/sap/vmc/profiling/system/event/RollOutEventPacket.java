/*
 * Decodes event packet type 566: a 32-bit work process number followed by a 64-bit system time,
 * read in that order. No base constructor reads from the converter, so the int is the first field
 * taken. print writes both values on one line, and getAttributes returns null.
 */
package com.sap.vmc.profiling.system.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;

import java.io.PrintStream;

public final class RollOutEventPacket extends ProfilingPacket {
  private static final long serialVersionUID = 6573411568052890427L;
  
  public RollOutEventPacket(ByteConverter conv) {
    workProcessNr = conv.readInt32();
    systemTime = conv.readInt64();
  }
  private final int workProcessNr;
  private final long systemTime;

  public int getType() {
    return 566;
  }
  public int getWorkProcessNr() {
    return workProcessNr;
  }
  public long getSystemTime() {
    return systemTime;
  }

  public void print(PrintStream stream) {
    stream.print("Roll out event: WP nr ");
    stream.print(workProcessNr);
    stream.print(", time ");
    stream.print(systemTime);
  }
  public void toStringBuilder(StringBuilder result) {
  }
  public Attribute[] getAttributes() {
    return null;
  }
}
