/*
 * Decodes the disable-trace response with type code 1020 by passing the converter and that code to
 * DisableResponsePacket, which does all the reading.
 */
package com.sap.vmc.profiling.synchronization.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

public final class DisableSharedLockTraceResponsePacket extends DisableResponsePacket {
  private static final long serialVersionUID = -358215684908395469L;
  
  public DisableSharedLockTraceResponsePacket(ByteConverter conv) {
    super(conv, 1020);
  }
}
