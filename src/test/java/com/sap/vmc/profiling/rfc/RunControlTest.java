package com.sap.vmc.profiling.rfc;

import static com.sap.vmc.profiling.rfc.ProfilingHandlersTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.conn.jco.AbapException;
import com.sap.conn.jco.JCoTable;
import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.monitor.profiling.VmcProfiling;
import com.sap.vmc.profiling.Command;
import com.sap.vmc.profiling.store.ProfilingSession;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Run control and trace switches through the handlers named in rfm_definition.properties, on the VM
 * stand-ins: the jobs run with the setting vmc.core.variant=cvm in a class loader of their own, so
 * that VmcProfiling chooses its implementation afresh.
 */
public class RunControlTest {

  @Test
  public void jobsOnTheVmStandIns() throws Exception {
    URL[] path = new URL[] {location(FactoryBase.class), location(RunControlTest.class), location(Assert.class),
        location(Class.forName("org.hamcrest.Matcher"))};
    String before = System.setProperty(FactoryBase.VARIANT_PROPERTY, "cvm");
    ClassLoader context = Thread.currentThread().getContextClassLoader();
    try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
      Thread.currentThread().setContextClassLoader(loader);
      Object result = loader.loadClass("org.junit.runner.JUnitCore").getMethod("runClasses", Class[].class)
          .invoke(null, (Object) new Class<?>[] {loader.loadClass(Jobs.class.getName())});
      assertEquals("[]", ((List<?>) result.getClass().getMethod("getFailures").invoke(result)).toString());
      assertEquals(3, result.getClass().getMethod("getRunCount").invoke(result));
    } finally {
      Thread.currentThread().setContextClassLoader(context);
      if (before == null) {
        System.clearProperty(FactoryBase.VARIANT_PROPERTY);
      } else {
        System.setProperty(FactoryBase.VARIANT_PROPERTY, before);
      }
    }
  }

  private static URL location(Class<?> clazz) {
    return clazz.getProtectionDomain().getCodeSource().getLocation();
  }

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
      assertEquals("[5, 2, 18, 19]", java.util.Arrays.toString(types));
      assertEquals('X', call("Commands$ClassStat$Get", new Object[] {"SESSION_DIR", dir})
          .getExportParameterList().getChar("IS"));
      assertEquals("com.acme.*", call("Commands$MonitorTrace$Get", new Object[] {"SESSION_DIR", dir}, "CLASS_FILTER")
          .getExportParameterList().getString("CLASS_FILTER"));
      assertEquals(' ', call("Commands$AllocTrace$Get", new Object[] {"SESSION_DIR", dir})
          .getExportParameterList().getChar("IS"));

      call("SVMCRT_PROF_STOP", id(id));
      call("SVMCRT_PROF_DESTROY", id(id));
      assertEquals(null, VmcProfiling.getProfiling(id));
      assertEquals(0, call("SVMCRT_PROF_ENUM", new Object[0]).getExportParameterList().getTable("INFOS").getNumRows());
    }

    @Test
    public void dictionaryListsTheLoadedPackagesAndClasses() throws Exception {
      JCoTable packages = call("Dictionary$EnumPackages", new Object[0]).getExportParameterList().getTable("PACKAGES");
      packages.firstRow();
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
          call(function, id(4242));
          fail(function);
        } catch (AbapException expected) {
          assertEquals("invalid VMC profiling ID", expected.getKey());
        }
      }
      int id = call("SVMCRT_PROF_CREATE", new Object[] {"DIRECTORY", tmp.getRoot().getPath(), "NAME", "run two"})
          .getExportParameterList().getInt("ID");
      try {
        call("Commands$RefTrace$Enable", new Object[] {"ID", id, "CLASS_FILTER", "java.lang.String)"});
        fail();
      } catch (AbapException expected) {
        assertEquals("ClassFilterParseExc", expected.getKey());
      } finally {
        call("SVMCRT_PROF_DESTROY", id(id));
      }
    }
  }
}
