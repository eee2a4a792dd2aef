package com.sap.vmc.profiling.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.profiling.ProfilingFiles;
import com.sap.vmc.profiling.conversion.Convert2ARI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file tools, each through its main, on a VM file written by ProfilingFiles. */
public class ToolsTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private final ByteArrayOutputStream out = new ByteArrayOutputStream();
  private final ByteArrayOutputStream err = new ByteArrayOutputStream();
  private PrintStream oldOut, oldErr;
  private File vmFile;

  @Before
  public void setUp() throws Exception {
    // Each test gets a new session and VM file.
    vmFile = new File(ProfilingFiles.writeSession(tmp.getRoot()), "vm_" + ProfilingFiles.VM_ID + ".dat");
    oldOut = System.out;
    oldErr = System.err;
    // Autoflush makes everything printed visible to out() without an explicit flush.
    System.setOut(new PrintStream(out, true, "UTF-8"));
    System.setErr(new PrintStream(err, true, "UTF-8"));
  }

  @After
  public void tearDown() {
    // The streams are restored so that later tests print to the console again.
    System.setOut(oldOut);
    System.setErr(oldErr);
  }

  private String out() {
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  @Test
  public void readerPrintsEveryPacketOfTheFile() throws Exception {
    Reader.main(new String[] {"-indent", vmFile.getPath()});
    // \R matches any line break, so the split works with the platform's line separator.
    String[] lines = out().split("\\R");
    assertEquals("Thread start event: thread id 7", lines[0]);
    assertTrue(lines[1].startsWith("Time based stack sample event: system time \"1000"));
    assertEquals("        com.acme.Cache.get():12", lines[2]);
    assertTrue(out().contains("com.acme.Cache@<bootstrap>#0 has 20 object(s), net size 320 bytes"));
    assertTrue(out().contains("Reference trace ended for gc Nr. 2"));
  }

  @Test
  public void refChainDumperPrintsTheChainFromObjectToRoot() throws Exception {
    RefChainDumper.main(new String[] {vmFile.getPath()});
    String[] lines = out().trim().split("\\R");
    // Id 64 is the 0x40 written in the reference trace packet.
    assertEquals("00001: com.acme.Entry (loader <bootstrap>#0, id 64)", lines[0]);
    assertEquals("00002:   stored in field 'next' of", lines[1]);
    assertEquals("00004:   stored in a global root", lines[3]);
  }

  @Test
  public void refChainDumperReportsAMissingDump() throws Exception {
    // The file has a single reference trace, at index 0, so index 1 is absent.
    RefChainDumper.main(new String[] {"-d", "1", vmFile.getPath()});
    assertEquals("", out().trim());
    assertTrue(err.toString("UTF-8").contains("There is no ref trace with index 1"));
  }

  @Test
  public void convert2AriWritesHeaderClassesMethodsAndSamples() throws Exception {
    File ari = new File(tmp.getRoot(), "out.ari");
    Convert2ARI.main(new String[] {vmFile.getPath(), ari.getPath()});
    // ISO_8859_1 maps each byte to exactly one char, so the binary data can be searched for the
    // markers.
    String data = new String(Files.readAllBytes(ari.toPath()), StandardCharsets.ISO_8859_1);
    assertTrue(data.startsWith("ARIF"));
    assertTrue(data.contains("com.acme.Cache") && data.contains("com.acme.Entry"));
    // A limit of -1 keeps trailing empty strings, so the count stays right even when a marker ends
    // the file. There are two samples and two methods.
    assertEquals(2, data.split("JSAM", -1).length - 1);
    assertEquals(2, data.split("JMTH", -1).length - 1);
  }
}
