package com.sap.vmc.profiling.rfc;

import static com.sap.vmc.profiling.rfc.ProfilingHandlersTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.core.CvmVariantTest;
import com.sap.vmc.core.monitor.profiling.VmcProfiling;
import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.store.ProfilingSession;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Run control and trace switches through the handlers named in rfm_definition.properties, on the VM
 * stand-ins: the jobs run with the setting vmc.core.variant=cvm in a class loader of their own, so
 * that VmcProfiling chooses its implementation afresh.
 */
public class RunControlTest {

  @Test
  public void jobsOnTheVmStandIns() throws Exception {
    // "[] 5" means no failures and five tests run in Jobs. Adding a test to Jobs changes the
    // count.
    assertEquals("[] 5", CvmVariantTest.runOnCvm(RunJobs.class));
  }

  public static class RunJobs implements Callable<Object> {
    public Object call() {
      // The result is returned as a String, a bootstrap class, so the caller can compare it
      // whatever loader ran Jobs.
      Result result = JUnitCore.runClasses(Jobs.class);
      return result.getFailures() + " " + result.getRunCount();
    }
  }

  /**
   * Jobs must be public and static so that JUnit can create it by itself.
   */
  public static class Jobs {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static Object[] id(int id) {
      return new Object[] {"ID", id};
    }

    @Test
    public void runIsCreatedStartedSwitchedStoppedAndDestroyed() throws Exception {
      int id = call("SVMCRT_PROF_CREATE", new Object[] {"DIRECTORY", tmp.getRoot().getPath(), "NAME", "run one"})
          .getExportParameterList().getInt("ID");
      JCoTable infos = call("SVMCRT_PROF_ENUM", new Object[0]).getExportParameterList().getTable("INFOS");
      assertEquals(1, infos.getNumRows());
      assertEquals(id, infos.getInt(0));
      assertEquals("run one", infos.getString(2));
      // Column 1 of INFOS holds the session directory that the commands are written to.
      String dir = infos.getString(1);

      call("SVMCRT_PROF_START", id(id));
      call("Commands$ClassStat$Enable", new Object[] {"ID", id, "AGE_RANGE_UNIT_LENGTH", 4});
      call("Commands$MonitorTrace$Enable", new Object[] {"ID", id, "CLASS_FILTER", "com.acme.*"});
      call("Commands$AllocTrace$Enable", new Object[] {"ID", id, "STACK_FRAMES", 8, "IS_SILENT", 'X'});
      call("Commands$AllocTrace$Disable", id(id));

      Command[] sent = new ProfilingSession(dir).getCommands();
      int[] types = new int[sent.length];
      for (int i = 0; i < sent.length; i++) {
        types[i] = sent[i].getType();
      }
      // These are the four switches in the order they were sent: ClassStat, MonitorTrace,
      // AllocTrace enable and AllocTrace disable. Starting the run adds no command.
      assertEquals("[5, 2, 18, 19]", java.util.Arrays.toString(types));
      assertEquals('X', call("Commands$ClassStat$Get", new Object[] {"SESSION_DIR", dir})
          .getExportParameterList().getChar("IS"));
      assertEquals("com.acme.*", call("Commands$MonitorTrace$Get", new Object[] {"SESSION_DIR", dir}, "CLASS_FILTER")
          .getExportParameterList().getString("CLASS_FILTER"));
      // Get reports the last switch sent, and the disable came after the enable.
      assertEquals(' ', call("Commands$AllocTrace$Get", new Object[] {"SESSION_DIR", dir})
          .getExportParameterList().getChar("IS"));

      call("SVMCRT_PROF_STOP", id(id));
      call("SVMCRT_PROF_DESTROY", id(id));
      // DESTROY unregisters the run, so getProfiling returns null for its id.
      assertEquals(null, VmcProfiling.getProfiling(id));
      assertEquals(0, call("SVMCRT_PROF_ENUM", new Object[0]).getExportParameterList().getTable("INFOS").getNumRows());
    }

    @Test
    public void sharedClosureTraceWithDomainsIsReadBack() throws Exception {
      int id = call("SVMCRT_PROF_CREATE", new Object[] {"DIRECTORY", tmp.getRoot().getPath(), "NAME", "domains"})
          .getExportParameterList().getInt("ID");
      // The table is built apart from the called function and passed in as an import value.
      JCoTable domains = new JCoRepository("test").getFunction("x").getImportParameterList().getTable("SHARING_DOMAINS");
      domains.appendRow();
      domains.setValue(0, "/app");
      call("Commands$SharedClosureTrace$Enable", new Object[] {"ID", id, "STACK_FRAMES", 2, "SHARING_DOMAINS", domains});
      call("Commands$ClassStat$Enable", new Object[] {"ID", id, "AGE_RANGE_UNIT_LENGTH", 4});
      // The directory is read before DESTROY, because getProfiling returns null afterwards.
      String dir = VmcProfiling.getProfiling(id).getDirectory();
      call("SVMCRT_PROF_DESTROY", id(id));
      JCoTable read = call("Commands$SharedClosureTrace$Get", new Object[] {"SESSION_DIR", dir}, "SHARING_DOMAINS")
          .getExportParameterList().getTable("SHARING_DOMAINS");
      assertEquals(1, read.getNumRows());
      assertEquals("/app", read.getString(0));
      // A later command does not hide the shared closure command sent before it.
      assertEquals('X', call("Commands$ClassStat$Get", new Object[] {"SESSION_DIR", dir})
          .getExportParameterList().getChar("IS"));
    }

    @Test
    public void sharedClosureTraceWithoutDomainsIsReported() throws Exception {
      int id = call("SVMCRT_PROF_CREATE", new Object[] {"DIRECTORY", tmp.getRoot().getPath(), "NAME", "all domains"})
          .getExportParameterList().getInt("ID");
      call("Commands$SharedClosureTrace$Enable", new Object[] {"ID", id, "STACK_FRAMES", 2});
      String dir = VmcProfiling.getProfiling(id).getDirectory();
      call("SVMCRT_PROF_DESTROY", id(id));
      JCoFunction get = call("Commands$SharedClosureTrace$Get", new Object[] {"SESSION_DIR", dir}, "STACK_FRAMES", "SHARING_DOMAINS");
      assertEquals('X', get.getExportParameterList().getChar("IS"));
      assertEquals(2, get.getExportParameterList().getInt("STACK_FRAMES"));
      // Without domains, the trace still reads back as enabled, with zero domain rows.
      assertEquals(0, get.getExportParameterList().getTable("SHARING_DOMAINS").getNumRows());
    }

    @Test
    public void dictionaryListsTheLoadedPackagesAndClasses() throws Exception {
      JCoTable packages = call("Dictionary$EnumPackages", new Object[0]).getExportParameterList().getTable("PACKAGES");
      packages.firstRow();
      // The package list starts with the empty package name.
      assertEquals("", packages.getString(0));
      java.util.Set<String> names = new java.util.HashSet<String>();
      do {
        names.add(packages.getString(0));
      } while (packages.nextRow());
      assertTrue(names.containsAll(java.util.Arrays.asList("com", "sap", "vmc", "profiling", "rfc")));
      JCoTable classes = call("Dictionary$EnumClasses", new Object[] {"PACKAGE", "com.sap.vmc.profiling.rfc"})
          .getExportParameterList().getTable("CLASSES");
      classes.firstRow();
      assertEquals("AbstractHandler", classes.getString(0));
    }

    @Test
    public void unknownRunAndBadFilterAreAbapExceptions() throws Exception {
      for (String function : new String[] {"SVMCRT_PROF_START", "SVMCRT_PROF_STOP", "Commands$GcStatistic$Enable"}) {
        try {
          // 4242 is an id that no CREATE in these tests returned.
          call(function, id(4242));
          fail(function);
        } catch (AbapException expected) {
          assertEquals("invalid VMC profiling ID", expected.getKey());
        }
      }
      int id = call("SVMCRT_PROF_CREATE", new Object[] {"DIRECTORY", tmp.getRoot().getPath(), "NAME", "run two"})
          .getExportParameterList().getInt("ID");
      try {
        // The unbalanced ")" makes the filter fail to parse.
        call("Commands$RefTrace$Enable", new Object[] {"ID", id, "CLASS_FILTER", "java.lang.String)"});
        fail();
      } catch (AbapException expected) {
        assertEquals("ClassFilterParseExc", expected.getKey());
      } finally {
        // The run is destroyed even if an assertion fails. Otherwise the run test, which expects
        // exactly one entry in ENUM, could see it.
        call("SVMCRT_PROF_DESTROY", id(id));
      }
    }
  }
}
