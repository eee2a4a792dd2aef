// Stand-in for the work process VM's own entry points: its debug and trace flags, console, clock,
// the SAP trace level and its diagnostic requests (answered for the shared closure, lock and referent
// tables, the names of the shared class loaders, the (empty) intern statistics and the class
// dictionary of loaded packages and classes; other requests get no answer, null).
package com.sap.vmc.core.impl.cvm;

import com.sap.vmc.core.impl.cvm.sharing.NativeSharedClassLoaderImpl;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedClosureImpl;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedLockImpl;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedReferentImpl;
import com.sap.vmc.krn.trace.Trace;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Map;
import java.util.TreeSet;
import javax.management.JMException;
import javax.management.ObjectName;

/**
 * The VM's flags are kept here; the VM has no names for them (descriptions are null).
 */
public final class VM {

    private static int debugFlags;
    private static long debugFlags2;
    private static int debugJITFlags;
    private static final long STARTED_MICROS = System.currentTimeMillis() * 1000;
    private static final long STARTED_NANOS = System.nanoTime();

    private VM() {
    }

    public static synchronized void setDebugFlags(int flags) { debugFlags |= flags; }
    public static synchronized void clearDebugFlags(int flags) { debugFlags &= ~flags; }
    public static synchronized void setDebugFlags2(long flags) { debugFlags2 |= flags; }
    public static synchronized void clearDebugFlags2(long flags) { debugFlags2 &= ~flags; }
    public static synchronized void setDebugJITFlags(int flags) { debugJITFlags |= flags; }
    public static synchronized void clearDebugJITFlags(int flags) { debugJITFlags &= ~flags; }

    public static synchronized int getDebugFlags() { return debugFlags; }
    public static synchronized long getDebugFlags2() { return debugFlags2; }
    public static synchronized int getDebugJITFlags() { return debugJITFlags; }

    /** Sets all three flag words at once. */
    public static synchronized void setAllDebugFlags(int flags, long flags2, int jitFlags) {
        debugFlags = flags;
        debugFlags2 = flags2;
        debugJITFlags = jitFlags;
    }

    public static String getDebugFlagDescription(int flag) { return null; }
    public static String getDebugFlag2Description(long flag) { return null; }
    public static String getDebugJITFlagDescription(int flag) { return null; }

    /** The kernel's trace level (see com.sap.vmc.krn.trace.Trace). */
    public static int getSAPTraceLevel() {
        return Trace.getTraceLevel();
    }

    /** Microseconds since the epoch, from a monotonic clock. */
    public static long getTimeMicros() {
        return STARTED_MICROS + (System.nanoTime() - STARTED_NANOS) / 1000;
    }

    /** When the VM last ran a request (ms): now, as it runs. */
    public static long getLastUsedTime() {
        return System.currentTimeMillis();
    }

    /** Writes a line to the VM's console (standard output) and the developer trace. */
    public static void consolePrintf(String text) {
        System.out.println(text);
        Trace.write(1, text);
    }

    /**
     * Answers a diagnostic request (node DIAGREQUEST with the request's name): the shared closure
     * table (sharedPool.closureTable, without block details) and its names
     * (sharedPool.closureTable.closureNames), the closures referring to one (.reverse: none), the lock
     * table (sharedPool.lockTable), the referent table (sharedPool.referentTable), the names of the
     * shared class loaders (sharedPool.classPool.classLoaderNames), the statistics of interned strings
     * (sharedPool.internStatistics: the pool has no table of them), the packages of the loaded classes
     * (classDictionary.packages) and the classes of a package (classDictionary.classes, with the
     * package's slash-separated name); null for any other request.
     */
    public static byte[] getDiagnosticInfo(byte[] request) {
        String name;
        String packageName = null;
        try {
            DiagBufReader r = new DiagBufReader(request);
            r.readNodeStart("DIAGREQUEST");
            name = r.readString();
            if ("classDictionary.classes".equals(name)) {
                packageName = r.readString();
            }
        } catch (IOException e) {
            return null;
        }
        if (name != null && name.startsWith("classDictionary.")) {
            return classDictionary(name, packageName);
        }
        String[] closures = NativeSharedClosureImpl.findNamesByPrefix("");
        DiagBufWriter w = new DiagBufWriter();
        if ("sharedPool.closureTable".equals(name)) {
            w.writeNodeStart("SHAREDCLOSURETABLE");
            for (String c : closures) {
                w.writeNodeStart("SHAREDCLOSURE");
                w.writeString(c);
                w.writeBoolean(c.indexOf("/C_") >= 0);
                w.writeNodeEnd("SHAREDCLOSURE");
            }
            w.writeNodeEnd("SHAREDCLOSURETABLE");
        } else if ("sharedPool.closureTable.closureNames".equals(name)) {
            w.writeNodeStart("SHAREDCLOSURENAMES");
            for (String c : closures) {
                w.writeString(c);
                w.writeBoolean(c.indexOf("/C_") >= 0);
            }
            w.writeNodeEnd("SHAREDCLOSURENAMES");
        } else if ("sharedPool.closureTable.reverse".equals(name)) {
            // each closure holds a copy of its own: none refers to the blocks of another
            w.writeNodeStart("SHAREDCLOSURETABLE");
            w.writeNodeEnd("SHAREDCLOSURETABLE");
        } else if ("sharedPool.lockTable".equals(name)) {
            w.writeNodeStart("SHAREDLOCKTABLE");
            for (String lock : NativeSharedLockImpl.getFullNames()) {
                w.writeNodeStart("SHAREDLOCK");
                w.writeString(lock);
                w.writeBoolean(false); // the shared GC scans nothing (see NativeSharedGarbageCollectorImpl)
                w.writeNodeEnd("SHAREDLOCK");
            }
            w.writeNodeEnd("SHAREDLOCKTABLE");
        } else if ("sharedPool.referentTable".equals(name)) {
            w.writeNodeStart("SHAREDREFERENTTABLE");
            for (Map.Entry<Long, String> referent : NativeSharedReferentImpl.getNames().entrySet()) {
                w.writeNodeStart("SHAREDREFERENT");
                w.writeLong(referent.getKey().longValue());
                w.writeString(referent.getValue());
                w.writeNodeEnd("SHAREDREFERENT");
            }
            w.writeNodeEnd("SHAREDREFERENTTABLE");
        } else if ("sharedPool.classPool.classLoaderNames".equals(name)) {
            w.writeNodeStart("SHAREDCLASSLOADERNAMES");
            for (String loader : NativeSharedClassLoaderImpl.getFullNames()) {
                w.writeString(loader);
            }
            w.writeNodeEnd("SHAREDCLASSLOADERNAMES");
        } else if ("sharedPool.internStatistics".equals(name)) {
            // no shared table of interned strings: the segment layout with no segments
            w.writeNodeStart("SHAREDINTERNSTATISTICS");
            w.writeBoolean(false);
            w.writeNodeStart("SEGLIST");
            w.writeNodeEnd("SEGLIST");
            w.writeLong(0);
            w.writeNodeEnd("SHAREDINTERNSTATISTICS");
        } else {
            return null;
        }
        return w.close();
    }

    /**
     * The package names (packageName null) or the simple class names of a package, slash-separated,
     * of the classes the VM has loaded, as its class hierarchy lists them (the platform's diagnostic
     * command; hidden classes left out); null if that cannot be had.
     */
    private static byte[] classDictionary(String request, String packageName) {
        String hierarchy;
        try {
            hierarchy = (String) ManagementFactory.getPlatformMBeanServer().invoke(
                    new ObjectName("com.sun.management:type=DiagnosticCommand"), "vmClassHierarchy",
                    new Object[] { null }, new String[] { String[].class.getName() });
        } catch (JMException | RuntimeException e) {
            Trace.write(1, "class dictionary: no class hierarchy: " + e);
            return null;
        }
        TreeSet<String> names = new TreeSet<String>();
        for (String line : hierarchy.split("\n")) {
            // "|  |--java.util.Deque/null (intf)": the class, then its loader
            int start = line.indexOf("--") < 0 ? 0 : line.indexOf("--") + 2;
            int end = line.indexOf(' ', start);
            String entry = line.substring(start, end < 0 ? line.length() : end);
            int loader = entry.lastIndexOf('/');
            if (loader <= 0 || entry.lastIndexOf('/', loader - 1) >= 0) {
                continue;
            }
            String className = entry.substring(0, loader).replace('.', '/');
            int dot = className.lastIndexOf('/');
            if (packageName == null && dot > 0) {
                names.add(className.substring(0, dot));
            } else if (packageName != null && className.substring(0, Math.max(dot, 0)).equals(packageName)) {
                names.add(className.substring(dot + 1));
            }
        }
        DiagBufWriter w = new DiagBufWriter();
        String node = packageName == null ? "CLASS_DICTIONARY_PACKAGES" : "CLASS_DICTIONARY_CLASSES";
        w.writeNodeStart(node);
        for (String n : names) {
            w.writeString(n);
        }
        w.writeNodeEnd(node);
        return w.close();
    }
}
