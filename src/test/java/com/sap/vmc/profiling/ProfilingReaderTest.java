package com.sap.vmc.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ProfilingReaderTest {

  /** Each disable response reads back with its own packet type and the common response fields. */
  @Test
  public void disableResponsesKeepTheirOwnType() throws Exception {
    ByteArrayOutputStream packets = new ByteArrayOutputStream();
    ProfilingFiles.Packet.systemInfo().to(packets);
    for (int type : new int[] {1012, 1020, 1022}) {
      new ProfilingFiles.Packet(type).i64(type).i64(5).i8(1).to(packets);
    }
    new ProfilingFiles.Packet(1008).i64(9).i64(5).i8(0).utf("not enabled").to(packets);

    ProfilingReader reader = new ProfilingSession().add(
        new ByteArrayInputStream(ProfilingFiles.deflate(packets.toByteArray())));
    for (int type : new int[] {1012, 1020, 1022}) {
      ResponsePacket response = (ResponsePacket) reader.nextPacket();
      assertEquals(type, response.getType());
      assertEquals(type, response.getId());
      assertNull(response.getErrorMessage());
    }
    ResponsePacket failed = (ResponsePacket) reader.nextPacket();
    assertEquals(1008, failed.getType());
    assertEquals("not enabled", failed.getErrorMessage());
    assertNull(reader.nextPacket());
  }
}
