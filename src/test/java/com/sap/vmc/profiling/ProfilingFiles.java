package com.sap.vmc.profiling;

import com.sap.vmc.profiling.memory.command.EnableClassStatCommand;
import com.sap.vmc.profiling.method.command.EnableTimeSamplingCommand;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

/**
 * Test data: writes a profiling session folder as the VM leaves it: vm_&lt;id&gt;.dat (a chunk
 * directory, then one mapping and one event chunk, each a deflate stream of packets),
 * commands.dat (written by the session's own command classes) and description.txt.
 * The VM has unique id 4711 and one thread (7); it has two classes com.acme.Cache (field "next"
 * at offset 8) and com.acme.Entry, two time samples of the stack Entry.run -> Cache.get, two class
 * statistics (GC 1 and 2) and one reference trace root -> Cache -> Entry.
 */
public final class ProfilingFiles {

  /**
   * The id appears both in the vm_<id>.dat file name and in the system info packet, so the two
   * always agree.
   */
  public static final int VM_ID = 4711;
  /**
   * The handler tests read the leading digits back as the start time "20240102030405", and TESTER
   * as the user. Renaming the session changes what they expect.
   */
  public static final String SESSION_NAME = "20240102030405_3_000_TESTER";

  private ProfilingFiles() {
  }

  /** Writes a session folder and a stream form of its VM file: java -cp target/classes:target/test-classes com.sap.vmc.profiling.ProfilingFiles &lt;storage dir&gt; */
  public static void main(String[] args) throws IOException {
    System.out.println(writeSession(new File(args[0])));
    writeStreamFile(new File(args[0], "vm_" + VM_ID + ".stream"));
  }

  public static File writeSession(File storage) throws IOException {
    File dir = new File(storage, SESSION_NAME);
    // mkdirs returns false for a folder that already exists. A second call reuses the folder and
    // overwrites its three files.
    dir.mkdirs();
    writeVmFile(new File(dir, "vm_" + VM_ID + ".dat"));
    // The commands are written with the session's own CommandHandler, so this file has the same
    // format as a real run. The handler tests read IS_CLASS_STAT and IS_TIME_BASED_SMPL back from
    // these two commands.
    try (OutputStream os = new FileOutputStream(new File(dir, "commands.dat"))) {
      CommandHandler handler = new CommandHandler(os);
      handler.sendCommand(new EnableClassStatCommand());
      handler.sendCommand(new EnableTimeSamplingCommand(20));
    }
    try (OutputStream os = new FileOutputStream(new File(dir, "description.txt"))) {
      // The filter is left empty. The handler tests expect the name "test run" and the duration 30
      // from this file.
      os.write("name = test run\nfilter = \nduration = 30\n".getBytes(StandardCharsets.UTF_8));
    }
    return dir;
  }

  public static void writeVmFile(File file) throws IOException {
    byte[][] packets = packets();
    writeVmFile(file, packets[0], packets[1]);
  }

  /** A VM file of the given uncompressed mapping packets and event packets. */
  public static void writeVmFile(File file, byte[] mappingPackets, byte[] eventPackets) throws IOException {
    // Each chunk is a deflate stream of its own, so each ends independently of the other.
    byte[] map = deflate(mappingPackets);
    byte[] evt = deflate(eventPackets);
    // The directory has two ints, then a long offset and an int length for each chunk: 8 + 2 * 12
    // = 32. So the mapping chunk starts at byte 32.
    int headerSize = 8 + 2 * 12;
    try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
      out.writeInt(1);
      out.writeInt(1);
      out.writeLong(headerSize);
      // The chunk length counts the 4-byte chunk header int written below, plus the deflated
      // bytes.
      out.writeInt(4 + map.length);
      // The event chunk starts right after the mapping chunk. With 100 deflated mapping bytes it
      // starts at 32 + 4 + 100 = 136.
      out.writeLong(headerSize + 4 + map.length);
      out.writeInt(4 + evt.length);
      out.writeInt(0);          // mapping chunk header
      out.write(map);
      out.writeInt(0);          // event chunk header: nothing to skip
      out.write(evt);
    }
  }

  /** The same packets as one stream: a first byte, then the mapping and the event deflate streams. */
  public static void writeStreamFile(File file) throws IOException {
    byte[][] packets = packets();
    try (OutputStream out = new FileOutputStream(file)) {
      // This single byte is written raw, before the streams, and is not deflated.
      out.write(1);
      out.write(deflate(packets[0]));
      out.write(deflate(packets[1]));
    }
  }

  /** The uncompressed mapping packets and event packets. */
  public static byte[][] packets() throws IOException {
    ByteArrayOutputStream mapping = new ByteArrayOutputStream();
    Packet.systemInfo().to(mapping);
    new Packet(401).i64(0).i64(0).i8(0).to(mapping);                     // bootstrap loader
    // Class ids 100 (Cache) and 101 (Entry) are referred to by the method, class statistic and
    // reference trace packets.
    new Packet(400).i64(100).i64(0).i64(0).u16(0).u16(1).utf("com/acme/Cache").u16(8).utf("next").to(mapping);
    new Packet(400).i64(101).i64(0).i64(0).u16(0).u16(0).utf("com/acme/Entry").to(mapping);
    // Method ids 1 and 2 are the frames of stack trace 1.
    new Packet(402).i64(1).i64(100).utf("get").utf("()V").i8(0).to(mapping);
    new Packet(402).i64(2).i64(101).utf("run").utf("()V").i8(0).to(mapping);
    // stack trace 1: two frames, top first
    new Packet(404).i32(1).i32(2).i32(0).i32(0).i64(1).u16(12).i64(2).u16(30).to(mapping);

    ByteArrayOutputStream events = new ByteArrayOutputStream();
    // Thread 7 starts before its samples. ToolsTest expects this as the first printed line.
    new Packet(554).i32(7).to(events);
    for (int i = 0; i < 2; i++) {
      // Both samples use trace 1, at times 1000 and 1001.
      new Packet(571).i32(7).i64(1000 + i).i32(1).i32(1).to(events);
    }
    // The Cache numbers scale with the GC number. For GC 2 that gives 10 * 2 = 20 objects and 160
    // * 2 = 320 bytes net, as ToolsTest expects.
    for (int gc = 1; gc <= 2; gc++) {
      // one age range 0..1 with both classes: objects, net and gross size
      new Packet(570).i64(gc).i32(1).i64(2000 + gc).i32(0).i32(1).i32(2)
          .i64(100).i64(10 * gc).i64(160 * gc).i64(200 * gc)
          .i64(101).i64(3).i64(48).i64(64).to(events);
    }
    // Packets 567 and 568 bracket the reference trace of GC 2.
    new Packet(567).i64(2).to(events);
    // root, Cache object, Entry object with id 0x40 linked by the field at offset 8
    new Packet(569).i32(4).i32(0).i8(0).i8(0x20).i64(100).i8(-126).i64(0x40).i64(101).u16(8).to(events);
    new Packet(568).i64(2).to(events);

    return new byte[][] {mapping.toByteArray(), events.toByteArray()};
  }

  /**
   * Closing the DeflaterOutputStream finishes the stream. Reading the bytes before the close would
   * lose the final block.
   */
  static byte[] deflate(byte[] data) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (DeflaterOutputStream out = new DeflaterOutputStream(bytes)) {
      out.write(data);
    }
    return bytes.toByteArray();
  }

  /** One packet: type and size (uint16 each, the size counting the header), then the body. */
  static final class Packet {
    private final int type;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(body);

    Packet(int type) {
      this.type = type;
    }

    static Packet systemInfo() throws IOException {
      Packet p = new Packet(408);
      for (int i = 0; i < 6; i++) {
        p.u16(1);
      }
      // 64 << 20 is 67108864 and 32 << 20 is 33554432.
      return p.i32(3).i32(VM_ID).i64(64 << 20).i64(32 << 20).u16(1).u16(0)
          .i64(17040000000000000L).i64(1000).i64(5).i64(6).i64(7)
          .utf("testhost").utf("TESTER").utf("000").utf("TST_00");
    }

    Packet i8(int v) throws IOException { out.writeByte(v); return this; }
    /**
     * writeShort keeps only the low 16 bits. Values above 65535 wrap without any error.
     */
    Packet u16(int v) throws IOException { out.writeShort(v); return this; }
    Packet i32(int v) throws IOException { out.writeInt(v); return this; }
    Packet i64(long v) throws IOException { out.writeLong(v); return this; }

    Packet utf(String s) throws IOException {
      byte[] b = s.getBytes(StandardCharsets.UTF_8);
      // The prefix is the standard UTF-8 byte count, not the modified UTF-8 of writeUTF. A string
      // over 65535 bytes gets a wrapped prefix.
      out.writeShort(b.length);
      out.write(b);
      return this;
    }

    void to(ByteArrayOutputStream stream) throws IOException {
      DataOutputStream d = new DataOutputStream(stream);
      d.writeShort(type);
      // The size includes the 4 header bytes. For example, Packet(567).i64(2) is 8 + 4 = 12.
      d.writeShort(body.size() + 4);
      body.writeTo(d);
    }
  }
}
