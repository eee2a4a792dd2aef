package com.sap.vmc.profiling.synchronization.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

public final class DisableSharedLockTraceResponsePacket extends DisableResponsePacket {
  private static final long serialVersionUID = -358215684908395469L;
  
  public DisableSharedLockTraceResponsePacket(ByteConverter conv) {
    // Passes 1012 as the type code; the roll trace disable response passes the same value.
    super(conv, 1012);
  }
}
