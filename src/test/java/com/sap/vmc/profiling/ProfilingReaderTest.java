package com.sap.vmc.profiling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.profiling.method.event.TimeSampleEventPacket;
import com.sap.vmc.profiling.synchronization.event.SharedLockEventPacket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfilingReaderTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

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

  /** A trace that stores none of its frames (all shared) and an equal trace read later are one trace. */
  @Test
  public void traceOfSharedFramesOnlyEqualsTheSameTraceReadAgain() throws Exception {
    ByteArrayOutputStream packets = new ByteArrayOutputStream();
    packets.write(ProfilingFiles.packets()[0]);
    // trace 2 is the bottom frame of trace 1, shared; trace 3 stores that frame itself
    new ProfilingFiles.Packet(404).i32(2).i32(1).i32(1).i32(1).to(packets);
    new ProfilingFiles.Packet(404).i32(3).i32(1).i32(0).i32(0).i64(2).u16(30).to(packets);
    new ProfilingFiles.Packet(571).i32(7).i64(1000).i32(2).i32(1).to(packets);
    new ProfilingFiles.Packet(571).i32(7).i64(1001).i32(3).i32(1).to(packets);

    ProfilingReader reader = new ProfilingSession().add(
        new ByteArrayInputStream(ProfilingFiles.deflate(packets.toByteArray())));
    StackTrace shared = ((TimeSampleEventPacket) reader.nextPacket()).getStackTrace();
    assertSame(shared, ((TimeSampleEventPacket) reader.nextPacket()).getStackTrace());
  }

  /** Stream trace ids may leave a gap wider than the id table grows by in one step. */
  @Test
  public void traceIdsFarApartAreBothMapped() throws Exception {
    ByteArrayOutputStream packets = new ByteArrayOutputStream();
    packets.write(ProfilingFiles.packets()[0]);
    new ProfilingFiles.Packet(404).i32(20001).i32(1).i32(0).i32(0).i64(1).u16(12).to(packets);
    new ProfilingFiles.Packet(571).i32(7).i64(1000).i32(20001).i32(1).to(packets);

    ProfilingReader reader = new ProfilingSession().add(
        new ByteArrayInputStream(ProfilingFiles.deflate(packets.toByteArray())));
    StackTrace trace = ((TimeSampleEventPacket) reader.nextPacket()).getStackTrace();
    assertEquals("com.acme.Cache.get():12", trace.getTopOfStack().toString());
  }

  /** A thread client changed packet sets the client of the thread's later events, not its background state. */
  @Test
  public void threadClientChangeSetsTheClient() throws Exception {
    ByteArrayOutputStream packets = new ByteArrayOutputStream();
    ProfilingFiles.Packet.systemInfo().to(packets);
    new ProfilingFiles.Packet(554).i32(7).to(packets);
    new ProfilingFiles.Packet(561).i32(7).u16(300).to(packets);
    new ProfilingFiles.Packet(552).i32(7).i64(0x10).i64(1).i64(2).i32(0).to(packets);

    ProfilingReader reader = new ProfilingSession().add(
        new ByteArrayInputStream(ProfilingFiles.deflate(packets.toByteArray())));
    reader.nextPacket();
    reader.nextPacket();
    ThreadInfo info = ((SharedLockEventPacket) reader.nextPacket()).getThreadInfo();
    assertEquals(300, info.getClient());
    assertEquals(0, info.getBackground());
  }

  /** The event filter of a stored session holds for the readers read again after a reset. */
  @Test
  public void filterHoldsForTheReadersAfterAReset() throws Exception {
    com.sap.vmc.profiling.store.ProfilingSession session =
        new com.sap.vmc.profiling.store.ProfilingSession(ProfilingFiles.writeSession(tmp.getRoot()));
    session.setEventFilter(EventFilter.Factory.none().add(571));
    session.reset();
    assertTrue(session.getReaders()[0].nextPacket() instanceof TimeSampleEventPacket);
  }
}
