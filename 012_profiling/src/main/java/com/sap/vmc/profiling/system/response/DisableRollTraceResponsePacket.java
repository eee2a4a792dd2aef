/*
 * Decodes the disable-trace response with type code 1022 by passing the converter and that code to
 * DisableResponsePacket.
 */
package com.sap.vmc.profiling.system.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

public final class DisableRollTraceResponsePacket extends DisableResponsePacket {
  private static final long serialVersionUID = -7184386226364545210L;
  
  public DisableRollTraceResponsePacket(ByteConverter conv) {
    super(conv, 1022);
  }
}
