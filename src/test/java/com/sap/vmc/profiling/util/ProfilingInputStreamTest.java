package com.sap.vmc.profiling.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.Deflater;
import java.util.zip.ZipException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProfilingInputStreamTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private static byte[] deflate(byte[] data) {
    Deflater deflater = new Deflater();
    deflater.setInput(data);
    deflater.finish();
    // The 64 spare bytes let a single deflate call take everything, even when the output is larger
    // than the input.
    byte[] buf = new byte[data.length + 64];
    int len = deflater.deflate(buf);
    // end releases the Deflater's native memory.
    deflater.end();
    byte[] out = new byte[len];
    System.arraycopy(buf, 0, out, 0, len);
    return out;
  }

  @Test
  public void mainCopiesTheFirstByteAndInflatesConcatenatedStreams() throws Exception {
    // The pattern repeats every 256 bytes, since 7 is odd, so the stream spans several deflate
    // blocks of data while still compressing.
    byte[] first = new byte[3000];
    for (int i = 0; i < first.length; i++) {
      first[i] = (byte) (i * 7);
    }
    byte[] second = "second stream of the profiling file".getBytes("UTF-8");
    ByteArrayOutputStream in = new ByteArrayOutputStream();
    // The first byte is copied unchanged to the output, not inflated.
    in.write(0x2A);
    in.write(deflate(first));
    in.write(deflate(second));
    File input = tmp.newFile("vm_1.dat");
    File output = new File(tmp.getRoot(), "vm_1.raw");
    Files.write(input.toPath(), in.toByteArray());

    ProfilingInputStream.main(new String[] {input.getPath(), output.getPath()});

    ByteArrayOutputStream expected = new ByteArrayOutputStream();
    expected.write(0x2A);
    expected.write(first);
    expected.write(second);
    assertArrayEquals(expected.toByteArray(), Files.readAllBytes(output.toPath()));
  }

  @Test
  public void damagedInputFailsWithZipException() throws Exception {
    File input = tmp.newFile("broken.dat");
    // After the first byte, 0xFF 0xFF is not a valid zlib header, so inflating fails at once.
    Files.write(input.toPath(), new byte[] {1, (byte) 0xFF, (byte) 0xFF, 0x12, 0x34, 0x56});
    try {
      ProfilingInputStream.main(new String[] {input.getPath(), new File(tmp.getRoot(), "out").getPath()});
      fail("a damaged stream must not decompress");
    } catch (ZipException expected) {
    }
  }
}
