// Stand-in for the work process VM's own entry points: its debug and trace flags, console, clock,
// the SAP trace level and its diagnostic requests (answered for the shared closure, lock and referent
// tables, the shared class pool and its loaders' names, the (empty) intern statistics, the class
// dictionary of loaded packages and classes, and the JIT's configuration, statistics, code cache and
// (no) bad methods, from the running JVM; other requests get no answer, null).
package com.sap.vmc.core.impl.cvm;

import com.sap.vmc.core.impl.cvm.sharing.NativeSharedClassLoaderImpl;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedClosureImpl;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedLockImpl;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedReferentImpl;
import com.sap.vmc.krn.trace.Trace;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;
import com.sun.management.HotSpotDiagnosticMXBean;
import com.sun.management.VMOption;

import java.io.IOException;
import java.lang.management.CompilationMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.management.JMException;
import javax.management.ObjectName;

import sun.misc.Unsafe;

/**
 * The VM's flags are kept here; the VM has no names for them (descriptions are null).
 */
public final class VM {

    private static int debugFlags;
    private static long debugFlags2;
    private static int debugJITFlags;
    private static final long STARTED_MICROS = System.currentTimeMillis() * 1000;
    private static final long STARTED_NANOS = System.nanoTime();
    /** Per JIT statistics record: its total at the last request and its value in the interval before. */
    private static final Map<String, long[]> JIT_INTERVALS = new HashMap<String, long[]>();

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
     * table (sharedPool.closureTable) or one closure of it (sharedPool.closureTable.closure, with
     * the closure's full name), each with the block of its current version, and its names
     * (sharedPool.closureTable.closureNames), the closures referring to one (.reverse: none), the lock
     * table (sharedPool.lockTable), the referent table (sharedPool.referentTable), the shared class
     * loaders with their classes (sharedPool.classPool) and their names
     * (sharedPool.classPool.classLoaderNames), the statistics of interned strings
     * (sharedPool.internStatistics: the pool has no table of them), the packages of the loaded classes
     * (classDictionary.packages) and the classes of a package (classDictionary.classes, with the
     * package's slash-separated name), the compiler's flags (jit.configuration), compilations and
     * compile time (jit.statistics), the compiled methods in the code cache (jit.localCodeCache) and
     * the methods the JIT refuses (jit.localBadMethods, jit.sharedBadMethods: a stock JVM keeps no
     * such list, none); null for any other request.
     */
    public static byte[] getDiagnosticInfo(byte[] request) {
        String name;
        String argument = null;
        try {
            DiagBufReader r = new DiagBufReader(request);
            r.readNodeStart("DIAGREQUEST");
            name = r.readString();
            if ("classDictionary.classes".equals(name) || "sharedPool.closureTable.closure".equals(name)) {
                argument = r.readString();
            }
        } catch (IOException e) {
            return null;
        }
        if (name != null && name.startsWith("classDictionary.")) {
            return classDictionary(name, argument);
        }
        if (name != null && name.startsWith("jit.")) {
            return jit(name);
        }
        String[] closures = NativeSharedClosureImpl.findNamesByPrefix("");
        DiagBufWriter w = new DiagBufWriter();
        if ("sharedPool.closureTable".equals(name)) {
            w.writeNodeStart("SHAREDCLOSURETABLE");
            for (String c : closures) {
                writeClosure(w, c);
            }
            w.writeNodeEnd("SHAREDCLOSURETABLE");
        } else if ("sharedPool.closureTable.closure".equals(name)) {
            // a closure that is not there: the empty name
            writeClosure(w, Arrays.asList(closures).contains(argument) ? argument : "");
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
        } else if ("sharedPool.classPool".equals(name)) {
            // the request's flag asks for the classes of the VM's image too: there is no image
            w.writeNodeStart("SHAREDCLASSPOOL");
            for (NativeSharedClassLoaderImpl loader : NativeSharedClassLoaderImpl.getLoaders()) {
                writeClassLoader(w, loader);
            }
            w.writeNodeEnd("SHAREDCLASSPOOL");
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
        String hierarchy = diagnosticCommand("vmClassHierarchy");
        if (hierarchy == null) {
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

    /**
     * The output of the JVM's diagnostic command (an operation of its DiagnosticCommand bean, e.g.
     * vmClassHierarchy for VM.class_hierarchy); null if it cannot be had.
     */
    private static String diagnosticCommand(String operation, String... arguments) {
        try {
            return (String) ManagementFactory.getPlatformMBeanServer().invoke(
                    new ObjectName("com.sun.management:type=DiagnosticCommand"), operation,
                    new Object[] { arguments }, new String[] { String[].class.getName() });
        } catch (JMException | RuntimeException e) {
            Trace.write(1, "diagnostic command " + operation + ": " + e);
            return null;
        }
    }

    /**
     * A closure's node: its full name, whether it is copy-only, and the block of its current
     * version (version, bytes; none once the closure is gone).
     */
    private static void writeClosure(DiagBufWriter w, String fullName) {
        NativeSharedClosureImpl closure = new NativeSharedClosureImpl(fullName);
        int version = closure.getVersion();
        int size = closure.getSize();
        w.writeNodeStart("SHAREDCLOSURE");
        w.writeString(fullName);
        w.writeBoolean(fullName.indexOf("/C_") >= 0);
        if (version != 0) {
            w.writeNodeStart("SHAREDBLOCK");
            w.writeInt(version);
            w.writeInt(size);
            w.writeBoolean(false); // a deleted version is dropped at once: none is marked
            w.writeBoolean(false); // the shared GC scans nothing (see NativeSharedGarbageCollectorImpl)
            w.writeNodeEnd("SHAREDBLOCK");
        }
        w.writeNodeEnd("SHAREDCLOSURE");
    }

    /**
     * A shared class loader's node: its full name; its parents (the bootstrap loader empty, another
     * by its name, else as it prints itself); the static initializers of its classes that threads
     * run now; the static fields of its classes and of those initialized; whether it is disabled;
     * then the classes it defined, each with its state (linked is known once initialized; an error
     * when its members cannot be resolved) and its static fields, instance fields and methods.
     */
    private static void writeClassLoader(DiagBufWriter w, NativeSharedClassLoaderImpl loader) {
        Class<?>[] classes = loader.getDefinedClasses();
        int[][] members = new int[classes.length][];
        boolean[] initialized = new boolean[classes.length];
        int clinits = 0;
        int reserved = 0;
        int allocated = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if ("<clinit>".equals(frame.getMethodName()) && loader.getName().equals(frame.getClassLoaderName())) {
                    clinits++;
                }
            }
        }
        for (int i = 0; i < classes.length; i++) {
            members[i] = members(classes[i]);
            initialized[i] = isInitialized(classes[i]);
            reserved += members[i][0];
            allocated += initialized[i] ? members[i][0] : 0;
        }
        w.writeNodeStart("SHAREDCLASSLOADER");
        w.writeString(loader.getName());
        w.writeNodeStart("PARENTS");
        for (ClassLoader parent : loader.getParents()) {
            w.writeString(parent == null ? "" : parent.getName() != null ? parent.getName() : parent.toString());
        }
        w.writeNodeEnd("PARENTS");
        w.writeInt(clinits);
        w.writeInt(reserved);
        w.writeInt(allocated);
        w.writeBoolean(loader.isDisabled());
        w.writeBoolean(false); // the shared GC scans nothing
        for (int i = 0; i < classes.length; i++) {
            w.writeNodeStart("SHAREDCLASS");
            w.writeString(classes[i].getName().replace('.', '/'));
            w.writeBoolean(classes[i].isInterface());
            w.writeBoolean(initialized[i]); // linked in the pool
            w.writeBoolean(true); // loaded in this VM: defined here
            w.writeBoolean(initialized[i]); // linked in this VM
            w.writeBoolean(initialized[i]);
            w.writeBoolean(members[i][3] != 0);
            w.writeInt(members[i][0]);
            w.writeInt(members[i][1]);
            w.writeInt(members[i][2]);
            w.writeBoolean(false);
            w.writeBoolean(false);
            w.writeNodeEnd("SHAREDCLASS");
        }
        w.writeNodeEnd("SHAREDCLASSLOADER");
    }

    /** The static fields, instance fields and methods a class declares, then 1 if they cannot be resolved, else 0. */
    private static int[] members(Class<?> c) {
        try {
            Field[] fields = c.getDeclaredFields();
            int statics = 0;
            for (Field f : fields) {
                statics += Modifier.isStatic(f.getModifiers()) ? 1 : 0;
            }
            return new int[] { statics, fields.length - statics, c.getDeclaredMethods().length, 0 };
        } catch (LinkageError e) {
            return new int[] { 0, 0, 0, 1 };
        }
    }

    /** Whether the JVM has run the class's static initializer. */
    private static boolean isInitialized(Class<?> c) {
        try {
            Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            return !((Unsafe) theUnsafe.get(null)).shouldBeInitialized(c);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no access to the JVM's class state: " + e, e);
        }
    }

    /**
     * The answers of the JVM's compiler: its flags (those the JVM lists for C1, C2 or JVMCI, their
     * values from the diagnostic bean; the default known only while a flag has it), its statistics
     * (namespace: the compiler's name; compilations, the highest compile id in the code cache, and
     * compile time in ms, each since the last request, in the interval before and in all), its
     * code cache (sizes and compiled methods, each with its class's loader) and no bad methods;
     * null if the JVM cannot tell.
     */
    private static byte[] jit(String request) {
        DiagBufWriter w = new DiagBufWriter();
        if ("jit.configuration".equals(request)) {
            String flags = diagnosticCommand("vmFlags", "-all");
            if (flags == null) {
                return null;
            }
            HotSpotDiagnosticMXBean vm = ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class);
            w.writeNodeStart("JITCONFIGURATION");
            w.writeNodeStart("ENTRIES");
            for (String line : flags.split("\n")) {
                // "     intx AliasLevel    = 3    {C2 product} {default}"
                String[] t = line.trim().split("\\s+");
                if (t.length < 2 || !(line.contains("{C1 ") || line.contains("{C2 ") || line.contains("{JVMCI "))) {
                    continue;
                }
                VMOption flag = vm.getVMOption(t[1]);
                w.writeString(flag.getName());
                w.writeString(t[0]);
                w.writeString(flag.getOrigin() == VMOption.Origin.DEFAULT ? flag.getValue() : "");
                w.writeString(flag.getValue());
            }
            w.writeNodeEnd("ENTRIES");
            w.writeNodeEnd("JITCONFIGURATION");
        } else if ("jit.statistics".equals(request) || "jit.localCodeCache".equals(request)) {
            String codelist = diagnosticCommand("compilerCodelist");
            String codecache = "jit.statistics".equals(request) ? "" : diagnosticCommand("compilerCodecache");
            if (codelist == null || codecache == null) {
                return null;
            }
            // "12 3 0 java.lang.String.hashCode()I [0x..., 0x... - 0x...]": compile id, level, state,
            // method, then the blob's start and its code's start and end
            String[] methods = codelist.trim().isEmpty() ? new String[0] : codelist.trim().split("\n");
            if ("jit.statistics".equals(request)) {
                CompilationMXBean compiler = ManagementFactory.getCompilationMXBean();
                long compilations = 0;
                for (String m : methods) {
                    compilations = Math.max(compilations, Long.parseLong(m.trim().split("\\s+")[0]));
                }
                w.writeNodeStart("JITSTATISTICS");
                w.writeString(compiler.getName());
                w.writeNodeStart("SUB");
                writeJitRecord(w, "compilations", "count", compilations);
                writeJitRecord(w, "compilationTime", "ms", compiler.getTotalCompilationTime());
                w.writeNodeEnd("SUB");
                w.writeNodeEnd("JITSTATISTICS");
            } else {
                long total = 0;
                long used = 0;
                // "CodeHeap 'profiled nmethods': size=120028Kb used=686Kb max_used=..."
                Matcher heap = Pattern.compile("size=(\\d+)Kb used=(\\d+)Kb").matcher(codecache);
                while (heap.find()) {
                    total += Long.parseLong(heap.group(1)) * 1024;
                    used += Long.parseLong(heap.group(2)) * 1024;
                }
                Map<String, String> loaders = classLoaders();
                w.writeNodeStart("JITLOCALCODECACHE");
                w.writeInt((int) total);
                w.writeInt((int) used);
                w.writeNodeStart("ENTRIES");
                for (String m : methods) {
                    String[] t = m.trim().split("\\s+");
                    long start = Long.decode(t[5]);
                    String className = t[3].substring(0, t[3].lastIndexOf('.', t[3].indexOf('(')));
                    w.writeString(loaders.getOrDefault(className, ""));
                    w.writeString(t[3]);
                    w.writeInt((int) (Long.decode(t[7].replace("]", "")) - start));
                    w.writeLong(start);
                }
                w.writeNodeEnd("ENTRIES");
                w.writeNodeEnd("JITLOCALCODECACHE");
            }
        } else if ("jit.localBadMethods".equals(request)) {
            w.writeNodeStart("JITLOCALBADMETHODS");
            w.writeNodeEnd("JITLOCALBADMETHODS");
        } else if ("jit.sharedBadMethods".equals(request)) {
            w.writeNodeStart("JITSHAREDBADMETHODS");
            w.writeNodeEnd("JITSHAREDBADMETHODS");
        } else {
            return null;
        }
        return w.close();
    }

    /** A statistics record of a count that only grows: since the last request, in the interval before, in all. */
    private static synchronized void writeJitRecord(DiagBufWriter w, String record, String type, long total) {
        long[] seen = JIT_INTERVALS.computeIfAbsent(record, k -> new long[2]);
        w.writeString(record);
        w.writeString(type);
        w.writeLong(total - seen[0]);
        w.writeLong(seen[1]);
        w.writeLong(total);
        seen[1] = total - seen[0];
        seen[0] = total;
    }

    /**
     * The loader of each loaded class by the class's name, as the JVM's class loader tree lists them:
     * a loader by its name, else by its class ("<bootstrap>" for the bootstrap loader).
     */
    private static Map<String, String> classLoaders() {
        Map<String, String> loaders = new HashMap<String, String>();
        String tree = diagnosticCommand("vmClassloaders", "show-classes=true");
        String loader = null;
        for (String line : tree == null ? new String[0] : tree.split("\n")) {
            // +-- "app", jdk.internal.loader.ClassLoaders$AppClassLoader: a loader, then its classes one a
            // line, the first after "Classes:" (or "Hidden Classes:"), up to "(2 classes)"
            int node = line.indexOf("+-- ");
            if (node >= 0) {
                String label = line.substring(node + 4).trim();
                loader = label.startsWith("\"") ? label.substring(1, label.indexOf('"', 1)) : label;
                continue;
            }
            String item = line.replaceFirst("^[\\s|]*(Hidden )?(Classes:)?\\s*", "").split("\\s", 2)[0];
            if (loader != null && !item.isEmpty() && !item.startsWith("(")) {
                loaders.putIfAbsent(item, loader);
            }
        }
        return loaders;
    }
}
