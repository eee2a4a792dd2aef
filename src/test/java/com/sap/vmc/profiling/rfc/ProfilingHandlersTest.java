/*
 * Tests the profiling RFC handlers by calling them the way the dispatcher does. The call helper
 * looks up the handler class for a function name in rfm_definition.properties, builds the
 * JCoFunction, fills its imports, activates the requested exports and wraps the function in a Call
 * proxy. It then runs init, handleRequest and destroy in turn and returns the function, so the
 * test can read its exports. Before each test a fresh session directory is written by
 * ProfilingFiles.writeSession into a TemporaryFolder, and all handlers are pointed at that session
 * through SESSION_DIR or its parent through STORAGE_DIR.
 */
package com.sap.vmc.profiling.rfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.profiling.CommandHandler;
import com.sap.vmc.profiling.ProfilingFiles;
import com.sap.vmc.profiling.memory.command.EnableAllocTraceCommand;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The profiling handlers as the RFC dispatcher reaches them: the class named for the function in the
 * shipped rfm_definition.properties, created, initialized and called with the function's lists.
 */
public class ProfilingHandlersTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File session;

  @Before
  public void setUp() throws Exception {
    // Headless mode lets the image handlers draw their graphs without a display.
    System.setProperty("java.awt.headless", "true");
    session = ProfilingFiles.writeSession(tmp.getRoot());
  }

  /** Calls the function; imports are name, value pairs; exports named in asked are set active. */
  static JCoFunction call(String name, Object[] imports, String... asked) throws Exception {
    Properties definitions = new Properties();
    // The leading slash resolves the definitions file from the classpath root.
    try (InputStream in = ProfilingHandlersTest.class.getResourceAsStream("/rfm_definition.properties")) {
      definitions.load(in);
    }
    // The property value is the handler class name, which must have a public no-argument
    // constructor.
    Handler handler = (Handler) Class.forName(definitions.getProperty(name)).getDeclaredConstructor().newInstance();
    final JCoFunction function = new JCoRepository("test").getFunction(name);
    // Imports come as name, value pairs, so {"SESSION_DIR", path} sets SESSION_DIR, and an array
    // of odd length would fail on the missing value.
    for (int i = 0; i < imports.length; i += 2) {
      function.getImportParameterList().setValue((String) imports[i], imports[i + 1]);
    }
    for (String export : asked) {
      function.getExportParameterList().setActive(export, true);
    }
    // The proxy answers getCallDescription with the function and returns null for every other
    // method, so a handler that calls a Call method with a primitive return type would get a
    // NullPointerException.
    Call call = (Call) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class<?>[] {Call.class},
        (proxy, method, args) -> method.getName().equals("getCallDescription") ? function : null);
    handler.init(null);
    handler.handleRequest(call);
    handler.destroy();
    return function;
  }

  private Object[] sessionDir() {
    return new Object[] {"SESSION_DIR", session.getPath()};
  }

  @Test
  public void storageListsTheSessionAndDescribesIt() throws Exception {
    JCoTable sessions = call("SVMCRT_PRFS_STORE_ENUM", new Object[] {"STORAGE_DIR", tmp.getRoot().getPath()})
        .getExportParameterList().getTable("SESSIONS");
    assertEquals(1, sessions.getNumRows());
    // Each row of SESSIONS holds the session's absolute path.
    assertEquals(session.getAbsolutePath(), sessions.getString(0));

    JCoStructure info = call("SVMCRT_PRFS_SESSION_INFO", sessionDir()).getExportParameterList().getStructure("INFO");
    assertEquals("test run", info.getString(0));
    assertEquals("TESTER", info.getString(2));
    assertEquals("20240102030405", info.getString(3));
    assertEquals(30, info.getInt(6));
    JCoStructure flags = info.getStructure(5);
    // A flag reads 'X' when it is on and a blank when it is off.
    assertEquals('X', flags.getChar("IS_CLASS_STAT"));
    assertEquals('X', flags.getChar("IS_TIME_BASED_SMPL"));
    assertEquals(' ', flags.getChar("IS_ALLOC_TRC"));

    JCoTable vms = call("SVMCRT_PRFS_SESSION_VMS", sessionDir()).getExportParameterList().getTable("VMS");
    assertEquals(1, vms.getNumRows());
    assertEquals(ProfilingFiles.VM_ID, vms.getInt(0));
    assertEquals(3, vms.getInt(1));
  }

  @Test
  public void cleanupDropsGeneratedFilesAndDeleteTheSession() throws Exception {
    call("ThreadActivityUIHandler$Vms", sessionDir());
    // The thread activity VM list writes this generated evaluation file into the session.
    assertTrue(new File(session, "ThreadActivityEvaluation.gen.dat").isFile());
    // With an age of 0 and only generated files chosen, cleanup removes the evaluation file but
    // keeps the recorded files.
    call("SVMCRT_PRFS_STORE_CLEANUP", new Object[] {"STORAGE_DIR", tmp.getRoot().getPath(), "AGE_IN_SECS", 0,
        "ONLY_GENERATED", 'X'});
    // Sorting the names through a TreeSet keeps the comparison independent of the order the
    // directory listing returns.
    assertEquals("[commands.dat, description.txt, vm_4711.dat]",
        new java.util.TreeSet<String>(java.util.Arrays.asList(session.list())).toString());

    call("SVMCRT_PRFS_SESSION_DELETE", sessionDir());
    assertFalse(session.exists());
    // Once the only session is deleted, the last session is reported as an empty string.
    assertEquals("", call("SVMCRT_PRFS_STORE_LAST", new Object[] {"STORAGE_DIR", tmp.getRoot().getPath()})
        .getExportParameterList().getString("SESSION_DIR"));
  }

  @Test
  public void getReportsTheRecordedSwitchAndABlankFilter() throws Exception {
    // Append mode adds the command after the commands already in the session.
    try (OutputStream os = new FileOutputStream(new File(session, "commands.dat"), true)) {
      new CommandHandler(os).sendCommand(new EnableAllocTraceCommand(12, true, null));
    }
    // The command's 12 frames, silent true and null filter should read back as STACK_FRAMES 12,
    // IS_SILENT 'X' and an empty CLASS_FILTER.
    JCoFunction f = call("Commands$AllocTrace$Get", sessionDir(), "STACK_FRAMES", "IS_SILENT", "CLASS_FILTER");
    assertEquals('X', f.getExportParameterList().getChar("IS"));
    assertEquals(12, f.getExportParameterList().getInt("STACK_FRAMES"));
    assertEquals('X', f.getExportParameterList().getChar("IS_SILENT"));
    assertEquals("", f.getExportParameterList().getString("CLASS_FILTER"));
    // Reference tracing was never switched on, so IS is blank.
    assertEquals(' ', call("Commands$RefTrace$Get", sessionDir()).getExportParameterList().getChar("IS"));
  }

  /** Reading the session's commands leaves no file of the process open on commands.dat. */
  @Test
  public void getClosesTheCommandFile() throws Exception {
    call("Commands$ClassStat$Get", sessionDir());
    File commands = new File(session, "commands.dat").getCanonicalFile();
    // Each entry of /proc/self/fd links to a file the process holds open, and its canonical form
    // resolves to that file; this check works only where /proc exists.
    for (File fd : new File("/proc/self/fd").listFiles()) {
      assertFalse(commands.equals(fd.getCanonicalFile()));
    }
  }

  @Test
  public void classStatisticGraphIsABmpImage() throws Exception {
    byte[] image = (byte[]) call("ClassStatisticTraceGraphHandler", new Object[] {"SESSION_DIR", session.getPath(),
        "VM_INDEX", ProfilingFiles.VM_ID, "CLASS_NAME", "com.acme.Cache"}).getExportParameterList().getValue("IMAGE_DATA");
    // A BMP file starts with the two bytes "BM".
    assertEquals("BM", new String(image, 0, 2, "US-ASCII"));
    BufferedImage read = ImageIO.read(new ByteArrayInputStream(image));
    assertEquals(600, read.getWidth());
    assertEquals(450, read.getHeight());
  }

  @Test
  public void threadEventsOfALeaveWithoutEnterAreTheRealOnes() throws Exception {
    byte[][] packets = ProfilingFiles.packets();
    ByteArrayOutputStream events = new ByteArrayOutputStream();
    events.write(packets[1]);
    // a shared lock timeout (a leave, type 552) of thread 7 whose enter is not in the trace
    DataOutputStream timeout = new DataOutputStream(events);
    timeout.writeShort(552);
    timeout.writeShort(36);
    timeout.writeInt(7);
    timeout.writeLong(0x10);
    timeout.writeLong(1);
    timeout.writeLong(2);
    timeout.writeInt(0);
    // The VM file is rewritten with the extra event after the original ones.
    ProfilingFiles.writeVmFile(new File(session, "vm_" + ProfilingFiles.VM_ID + ".dat"), packets[0],
        events.toByteArray());
    JCoTable rows = call("ThreadActivityUIHandler$Events", new Object[] {"SESSION_DIR", session.getPath(),
        "VM_ID", ProfilingFiles.VM_ID, "THREAD_ID", 7, "BLOCK_INDEX", 0}).getExportParameterList().getTable("EVENTS");
    // The timeout was appended last, so it is read from the last row.
    rows.lastRow();
    assertEquals("shared lock timeout", rows.getString(0));
  }

  @Test
  public void evaluationViewsShowSamplesThreadsAndReferenceChains() throws Exception {
    JCoTable methods = call("TimeSamplingUIHandler$MethodsList", new Object[] {"SESSION_DIR", session.getPath(),
        "VM_ID", ProfilingFiles.VM_ID}).getExportParameterList().getTable("METHODS_LIST");
    // The session's samples yield two methods, and the first row is expected to be the sampled
    // class with 10000 of self time.
    assertEquals(2, methods.getNumRows());
    methods.firstRow();
    assertEquals("com.acme.Cache", methods.getString("CLASS_NAME"));
    assertEquals(10000, methods.getInt("SELF_TIME"));

    JCoTable threads = call("ThreadActivityUIHandler$Threads", new Object[] {"SESSION_DIR", session.getPath(),
        "VM_ID", ProfilingFiles.VM_ID}).getExportParameterList().getTable("THREAD_LIST");
    assertEquals(1, threads.getNumRows());
    assertEquals(7, threads.getInt(0));

    // the chains are stored by the evaluation the VM list makes
    assertEquals(1, call("ReferenceTraceUIHandler$Vms", sessionDir()).getExportParameterList()
        .getTable("VM_GC_LIST").getNumRows());
    JCoTable chain = call("ReferenceTraceUIHandler$Chain", new Object[] {"SESSION_DIR", session.getPath(),
        "VM_INDEX", 0, "GC_INDEX", 0, "CLASS_INDEX", 0, "CHAIN_INDEX", 0}).getExportParameterList().getTable("CHAIN");
    // The stored chain for the first VM, collection, class and chain has four rows, and row 1
    // names the field that links its objects.
    assertEquals(4, chain.getNumRows());
    chain.setRow(1);
    assertEquals("stored in the field 'next' of", chain.getString(0));
  }
}
