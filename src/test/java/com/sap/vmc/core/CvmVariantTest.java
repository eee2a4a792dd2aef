package com.sap.vmc.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.core.internal.sharing.misc.ClosureUtils;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.internal.sharing.ref.SharedReferent;
import com.sap.vmc.core.monitor.profiling.VmcProfiling;
import com.sap.vmc.core.monitor.sharing.SharedClosureTableInfo;
import com.sap.vmc.core.monitor.sharing.SharedCodeCacheInfo;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmFactory;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.monitor.vm.VmTrace;
import com.sap.vmc.core.monitor.vm.VmTraceFlagsSet;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.SharingDomain;

import java.io.DataOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The facades with the setting vmc.core.variant=cvm, on the VM stand-ins. Each job runs in a class
 * loader of its own, so that the facades choose their implementation afresh.
 */
public class CvmVariantTest {

    /**
     * Each test gets a fresh folder, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the job in a class loader of its own over the program, the tests, JUnit and the database, with vmc.core.variant=cvm. */
    public static Object runOnCvm(Class<? extends Callable<?>> job, Object... args) throws Exception {
        // The program, the tests, JUnit with hamcrest (which its assertions need) and the H2
        // driver for the database. With the platform loader as parent, none of the test's loaded
        // classes are shared, so every static starts over.
        URL[] path = new URL[] {
            FactoryBase.class.getProtectionDomain().getCodeSource().getLocation(),
            CvmVariantTest.class.getProtectionDomain().getCodeSource().getLocation(),
            Assert.class.getProtectionDomain().getCodeSource().getLocation(),
            org.hamcrest.Matcher.class.getProtectionDomain().getCodeSource().getLocation(),
            org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation()
        };
        // setProperty returns the old value, which the finally block restores; null there means
        // the property was unset.
        String before = System.setProperty(FactoryBase.VARIANT_PROPERTY, "cvm");
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
            // Code that loads through the context class loader must find the new loader's classes.
            Thread.currentThread().setContextClassLoader(loader);
            // Loaded by name, so the job is this loader's copy and not the test's class.
            Class<?> clazz = loader.loadClass(job.getName());
            // Every constructor parameter is declared Object, and jobs with arguments must match
            // that, as Profiling does. Arguments should be platform classes such as String, which
            // both loaders share.
            Class<?>[] types = new Class<?>[args.length];
            Arrays.fill(types, Object.class);
            try {
                // The cast works because Callable comes from the platform loader and is shared;
                // the same holds for a returned Boolean.
                return ((Callable<?>) clazz.getConstructor(types).newInstance(args)).call();
            } catch (Throwable failure) {
                // told before the loader closes: the text of a failure may need its classes
                AssertionError told = new AssertionError(String.valueOf(failure));
                // Only the message and the frames carry over, with no cause, so nothing leaves
                // that still needs the closed loader's classes.
                told.setStackTrace(failure.getStackTrace());
                throw told;
            }
        } finally {
            Thread.currentThread().setContextClassLoader(context);
            // setProperty refuses null, so an earlier unset value is restored by clearing.
            if (before == null) {
                System.clearProperty(FactoryBase.VARIANT_PROPERTY);
            } else {
                System.setProperty(FactoryBase.VARIANT_PROPERTY, before);
            }
        }
    }

    @Test
    public void theSettingChoosesTheVariantAndFallsBackToGeneric() throws Exception {
        // A known variant lists itself, then cvm, then generic; an unknown one falls back to
        // generic alone.
        assertEquals(Arrays.asList("dwj", "cvm", "generic"), Arrays.asList(FactoryBase.getVariants("dwj")));
        assertEquals(Arrays.asList("generic"), Arrays.asList(FactoryBase.getVariants("unknown")));
        // In the test's own loader, with no variant set, the generic delegate is found.
        assertEquals("com.sap.vmc.core.impl.generic.monitor.vm.VmInfo$VmInfoDelegateImpl",
            FactoryBase.findImplementation(VmInfo.class.getDeclaredClasses()[0]).getName());
        assertEquals(Boolean.TRUE, runOnCvm(Implementations.class));
    }

    public static class Implementations implements Callable<Object> {
        public Object call() throws Exception {
            // Inside the job the cvm setting is seen, because the facades were loaded afresh.
            assertTrue(SystemInfo.isCVM());
            assertEquals("com.sap.vmc.core.impl.cvm.sharing.SharingDomainImpl",
                SharingDomain.getRootSharingDomain().getClass().getName());
            // cvm has no GC statistics: the generic ones answer
            assertEquals(-1, com.sap.vmc.core.monitor.vm.GcStatisticInfo.getLastGcStatistic().getGcNr());
            return Boolean.TRUE;
        }
    }

    @Test
    public void sharedMemoryOnTheVmStandIns() throws Exception {
        runOnCvm(Sharing.class);
    }

    public static class Sharing implements Callable<Object> {
        public Object call() throws Exception {
            final SharingDomain domain = SharingDomain.getSharingDomainByFullName("/test/cvm");
            // The closure is made and changed in another thread, which is joined before reading.
            // It is then found again through the root domain by the relative name "test/cvm".
            Thread writer = new Thread() {
                public void run() {
                    MappableSharedClosure closure = domain.getMappableSharedClosure("a/b");
                    ClosureUtils.checkedCreate(closure, new MutableLong(1));
                    ((MutableLong) closure.map()).set(2);
                }
            };
            writer.start();
            writer.join();
            MappableSharedClosure closure = SharingDomain.getRootSharingDomain().getSharingDomain("test/cvm")
                .getMappableSharedClosure("a/b");
            assertEquals(2, ((MutableLong) closure.map()).get());
            // The set through map leaves the version at 1.
            assertEquals(1, closure.getVersion());
            assertEquals("in the lock", domain.getSharedLock("lock").executeLockedWithResult(
                new com.sap.vmc.core.sharing.SharedLock.RunnableWithResult() {
                    public Object run(Object[] args) {
                        return "in the lock";
                    }
                }));
            SharedReferent referent = SharedReferent.create("referent");
            referent.set("target");
            assertEquals("target", referent.get());
            // destroy must return true for a referent just created and set.
            assertTrue(referent.destroy());
            // a shared class loader (an application's, on activation) is kept natively under the
            // encoded name; its descriptor gives back the name and the domain
            ClassLoader[] parents = {ClassLoader.getSystemClassLoader()};
            URL[] urls = {new File(".").toURI().toURL()};
            ClassLoader loader = domain.getSharedClassLoader(parents, urls, "loader/1");
            // Asking the domain, found again, for the same parents, URLs and name gives the same
            // loader instance.
            assertSame(loader, SharingDomain.getSharingDomainByFullName("/test/cvm").getSharedClassLoader(parents, urls, "loader/1"));
            assertEquals("loader/1", SharingDomain.getSharedClassLoaderDescriptor(loader).getName());
            assertEquals("/test/cvm", SharingDomain.getSharedClassLoaderDescriptor(loader).getDomain().getFullName());

            // the snapshot of the shared pool lists the closure
            SharedClosureTableInfo.NameInfo[] names = SharedClosureTableInfo.getNames();
            // Exactly one name is expected; another closure created in this job would change these
            // counts.
            assertEquals(1, names.length);
            assertEquals("/test/cvm", names[0].getDomainName());
            assertEquals("a/b", names[0].getName());
            assertFalse(names[0].isCopyOnly());
            assertEquals(1, SharedClosureTableInfo.get().getSharedClosureInfo().length);
            // The one-element array receives the total count from getNamesFiltered.
            int[] total = new int[1];
            assertEquals("a/b", SharedClosureTableInfo.getNamesFiltered("/test", true, total)[0].getName());
            assertEquals(1, total[0]);
            // requests the stand-in VM does not answer give an empty info
            assertEquals(0, SharedCodeCacheInfo.get().getEntries().length);

            // After delete, a new handle for a/b maps to null.
            closure.delete();
            assertNull(domain.getMappableSharedClosure("a/b").map());
            return null;
        }
    }

    /**
     * The limit is 60000 ms, so a hang fails after one minute.
     */
    @Test(timeout = 60000)
    public void aCacheConfigurationDefinesItsRegionsOnceOnTheVmStandIns() throws Exception {
        runOnCvm(CacheConfiguration.class);
    }

    public static class CacheConfiguration implements Callable<Object> {
        public Object call() throws Exception {
            com.sap.vmc.cache.CacheManager manager = com.sap.vmc.cache.CacheManagerFactory.getInstance();
            // The first apply, which defines the regions, returns true; the second must return
            // false.
            assertTrue(manager.applyConfiguration("test_cache", "cache"));
            assertTrue(com.sap.vmc.cache.admin.CacheAdminFactory.createFactory().get().getRegionSet().contains("/IPC/TTE/Taxes"));
            // a configuration that exists is left as it is
            assertFalse(manager.applyConfiguration("test_cache", "cache"));
            return null;
        }
    }

    @Test
    public void anAutoJavaJobRunsOnTheVmStandIns() throws Exception {
        runOnCvm(AutoJavaJob.class);
    }

    public static class AutoJavaJob implements Callable<Object> {
        public Object call() throws Exception {
            com.sap.vmc.autojava.JobManager manager = com.sap.vmc.autojava.JobManagerFactory.getInstance();
            com.sap.vmc.autojava.Job job = manager.createJob("cvm.job");
            java.util.Properties props = new java.util.Properties();
            props.setProperty("variant", "cvm");
            // Step is this loader's class and ran is read from it, so the manager must load the
            // step into that same class.
            job.addJobStep(Step.class.getName(), props);
            manager.submitJob(job);
            // The submitted job has run by the time start returns; the assertions follow straight
            // after.
            com.sap.vmc.autojava.impl.internal.AutoJavaStarter.start(new String[0]);
            assertEquals("cvm", Step.ran);
            // a job without a period runs once
            assertNull(manager.getJob("cvm.job"));
            return null;
        }
    }

    public static class Step implements com.sap.vmc.autojava.JobStep {
        static String ran;

        public void execute(java.util.Map globalJobData, java.util.Properties props) {
            ran = props.getProperty("variant");
        }
    }

    @Test
    public void vmInfoAndTraceFlagsOnTheVmStandIns() throws Exception {
        runOnCvm(Monitoring.class);
    }

    public static class Monitoring implements Callable<Object> {
        public Object call() throws Exception {
            String handle = VmInfo.encode();
            // A handle is 8 upper-case hex digits, a hyphen, then more hex digits, e.g.
            // 0000ABCD-1F.
            assertTrue(handle, handle.matches("[0-9A-F]{8}-[0-9A-F]+"));
            Vm current = com.sap.vmc.core.impl.cvm.monitor.vm.VmFactory.getCurrentVm();
            assertEquals(handle, current.encode());
            assertEquals(handle, VmFactory.getAllVms()[0].encode());
            // A string that is not a handle decodes to null.
            assertNull(VmFactory.decode("not a handle"));

            // The flag is set through VmTrace and read back through VmInfo, then cleared and read
            // back through the current Vm.
            VmTrace.setTraceFlag(VmTraceFlagsSet.TRACE_CONTROLS);
            assertTrue(VmInfo.getStateInfo().getTraceFlags().isSet(VmTraceFlagsSet.TRACE_CONTROLS));
            VmTrace.clearTraceFlag(VmTraceFlagsSet.TRACE_CONTROLS);
            assertFalse(current.getStateInfo().getTraceFlags().isSet(VmTraceFlagsSet.TRACE_CONTROLS));

            // The request id is kept per thread.
            VmInfo.setRequestId("request 7");
            assertEquals("request 7", VmInfo.getThreadAppInfo(Thread.currentThread()).getRequestId());
            assertTrue(VmInfo.getVmSnapshot().getAllThreadSnapshots().length > 0);

            // extended stack traces: the frames of the throwable
            assertTrue(com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceHandler.addExtendedStackTraceConfig(
                new com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceConfig("java.lang.IllegalStateException", 1, 0, 4)));
            com.sap.vmc.core.monitor.stacktrace.ExtendedStackTrace trace = com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceHandler
                .getExtendedStackTrace(new IllegalStateException(), 5, 5, 5);
            // Frame 0 is where the throwable was made, in this call method.
            assertEquals(Monitoring.class.getName(), trace.getElement(0).getClassName());

            return null;
        }
    }

    @Test
    public void profilingRunsKeepTheirFilesInTheirFolder() throws Exception {
        // The folder is passed as a String, a class both loaders share.
        runOnCvm(Profiling.class, tmp.getRoot().getPath());
    }

    public static class Profiling implements Callable<Object> {
        private final String storage;

        /**
         * The parameter is declared Object because runOnCvm looks constructors up with Object
         * parameters only.
         */
        public Profiling(Object storage) {
            this.storage = (String) storage;
        }

        public Object call() throws Exception {
            VmcProfiling run = VmcProfiling.createProfiling(storage, "run 1");
            run.setFilter(new VmcProfiling.Filter("000", null, VmcProfiling.Filter.NO_MODUS, null));
            assertSame(run, VmcProfiling.getProfiling(run.getId()));
            // Only this run exists; destroy must bring the count back to 0.
            assertEquals(1, VmcProfiling.enumProfiling().length);

            // a command, as 011 sends it through 012's command classes
            OutputStream commands = run.getOutputStream();
            // The command is written before start.
            new com.sap.vmc.profiling.core.command.EnableProfilingCommand().writeToStream(new DataOutputStream(commands));
            run.start();
            VmcProfiling.syncProfiling(new VmcProfiling.Filter("000", "ME", (byte) 1, "request"));
            assertTrue(VmcProfiling.isProfiling());
            VmcProfiling.flushProfiling();
            run.stop();
            VmcProfiling.syncProfiling(new VmcProfiling.Filter("001", "ME", (byte) 1, "request"));

            File folder = new File(run.getDirectory());
            assertTrue(new String(Files.readAllBytes(new File(folder, "description.txt").toPath()), "UTF-8")
                .startsWith("name = run 1"));
            assertTrue(new File(folder, "commands.dat").length() > 0);
            // The VM's data file is named after its handle from VmInfo.encode().
            assertTrue(new File(folder, "vm_" + VmInfo.encode() + ".dat").isFile());
            assertNotNull(run.getCreator());
            run.destroy();
            assertEquals(0, VmcProfiling.enumProfiling().length);
            return null;
        }
    }
}
