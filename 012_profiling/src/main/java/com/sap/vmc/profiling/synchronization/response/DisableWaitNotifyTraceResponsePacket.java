/*
 * Decodes the disable-trace response with type code 1026 by passing the converter and that code to
 * DisableResponsePacket, which does all the reading.
 */
package com.sap.vmc.profiling.synchronization.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

public final class DisableWaitNotifyTraceResponsePacket extends DisableResponsePacket {
  private static final long serialVersionUID = 3729360409889618648L;
  
  public DisableWaitNotifyTraceResponsePacket(ByteConverter conv) {
    super(conv, 1026);
  }
}
