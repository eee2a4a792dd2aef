/*
 * Decodes the disable-trace response with type code 1028 by passing the converter and that code to
 * DisableResponsePacket, which does all the reading.
 */
package com.sap.vmc.profiling.synchronization.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.DisableResponsePacket;

public final class DisableMonitorContentionTraceResponsePacket extends DisableResponsePacket {
  private static final long serialVersionUID = -9100194133492618288L;

  public DisableMonitorContentionTraceResponsePacket(ByteConverter conv) {
    super(conv, 1028);
  }
}
