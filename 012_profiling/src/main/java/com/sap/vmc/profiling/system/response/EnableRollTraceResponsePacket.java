/*
 * Decodes the type-1021 response, which has no fields beyond what the base ResponsePacket
 * constructor reads. print adds the error message only when isSuccess is false.
 */
package com.sap.vmc.profiling.system.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;

import java.io.PrintStream;

public final class EnableRollTraceResponsePacket extends ResponsePacket {
  private static final long serialVersionUID = -316370641958934476L;
  
  public EnableRollTraceResponsePacket(ByteConverter conv) {
    super(conv);
  }
  public int getType() {
    return 1021;
  }

  public void print(PrintStream stream) {
    stream.print("Enabled roll trace");
    if(!isSuccess()) {
      stream.print(": ERROR: ");
      stream.print(getErrorMessage());
    }
  }
}
