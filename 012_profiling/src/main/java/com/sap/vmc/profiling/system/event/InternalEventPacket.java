/*
 * Decodes event packet type 500. The packet holds two 64-bit times followed by a UTF reason, which
 * is kept as raw bytes. getDuration is endTime minus startTime. print divides that duration by
 * 1,000,000 and labels it ms, so a duration of 2,500,000 prints as 2.5 ms.
 */
package com.sap.vmc.profiling.system.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

public final class InternalEventPacket extends ProfilingPacket {
  private static final long serialVersionUID = 8639219399968495717L;
  
  public InternalEventPacket(ByteConverter conv) {
    startTime = conv.readInt64();
    endTime = conv.readInt64();
    // These checks run only when assertions are enabled; otherwise negative times are stored as
    // they were read.
    assert(startTime >= 0);
    assert(endTime >= 0);
    reason = conv.readUTF();
  }
  private final long startTime;
  private final long endTime;
  private final byte[] reason;

  public int getType() {
    return 500;
  }
  public long getStartTime() {
    return startTime;
  }
  public long getEndTime() {
    return endTime;
  }
  public long getDuration() {
    return endTime - startTime;
  }
  public String getReason() {
    return UTF8Util.asString(reason);
  }

  public void print(PrintStream stream) {
    stream.print("Internal event '");
    stream.print(getReason());
    stream.print("', duration ");
    stream.print(((double)getDuration()) / 1000000.0);
    stream.print(" ms");
  }
  public void toStringBuilder(StringBuilder result) {
  }
  /**
   * Returns null rather than an empty array, so callers must check for null.
   */
  public Attribute[] getAttributes() {
    return null;
  }
}
