/*
 * Decodes the type-1027 response. The base ResponsePacket constructor reads its part first, then
 * one UTF field is kept as raw bytes. getFilter converts those bytes to a String on each call.
 * print names the filter only when it has at least one byte and appends the error message only
 * when isSuccess is false.
 */
package com.sap.vmc.profiling.synchronization.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

public final class EnableMonitorContentionTraceResponsePacket extends ResponsePacket {
  private static final long serialVersionUID = -145954184576472892L;
  
  public EnableMonitorContentionTraceResponsePacket(ByteConverter conv) {
    super(conv);
    filter = conv.readUTF();
  }
  private final byte[] filter;


  public int getType() {
    return 1027;
  }
  public String getFilter() {
    return UTF8Util.asString(filter);
  }

  public void print(PrintStream stream) {
    stream.print("Enabled monitor contention trace ");
    if(filter.length > 0) {
      stream.print(" filter '");
      stream.print(getFilter());
      stream.print("'");
    }
    if(!isSuccess()) {
      stream.print(" ERROR: ");
      stream.print(getErrorMessage());
    }
  }
}
