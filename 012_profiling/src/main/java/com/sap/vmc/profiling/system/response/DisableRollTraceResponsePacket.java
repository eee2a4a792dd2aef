package com.sap.vmc.profiling.system.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

public final class DisableRollTraceResponsePacket extends DisableResponsePacket {
  private static final long serialVersionUID = -7184386226364545210L;
  
  public DisableRollTraceResponsePacket(ByteConverter conv) {
    // Uses 1012, the same type code as the shared lock trace disable response.
    super(conv, 1012);
  }
}
