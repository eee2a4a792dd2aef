// Stand-in for the VM's extended stack traces (stack traces with the values of the frames): the
// configurations per class are kept here; a trace holds the frames of the throwable, without values
// (the platform does not hand out frame values).
package com.sap.vmc.core.impl.cvm.monitor.stacktrace.natives;

import com.sap.vmc.util.diag.DiagBufWriter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Configurations by internal class name: number of upper frames, type of those and of the others.
 */
public final class ExtendedStackTraceNatives {

    private static final Map<String, int[]> CONFIGS = new LinkedHashMap<String, int[]>();

    private ExtendedStackTraceNatives() {
    }

    public static synchronized void clearAllExtendedStackTraceConfs0() {
        CONFIGS.clear();
    }

    public static synchronized boolean addExtendedStackTraceConf0(String className, int upperFrames, int upperType,
            int otherType) {
        if (className == null || upperFrames < 0) {
            return false;
        }
        CONFIGS.put(className, new int[] { upperFrames, upperType, otherType });
        return true;
    }

    public static synchronized boolean removeExtendedStackTraceConf0(String className) {
        return CONFIGS.remove(className) != null;
    }

    /** Fills result with names (String[]), upper frame counts, upper and other frame types (int[]). */
    public static synchronized void getExtendedStackTraceConf0(Object[] result) {
        int n = CONFIGS.size();
        String[] names = CONFIGS.keySet().toArray(new String[n]);
        int[][] v = new int[3][n];
        for (int i = 0; i < n; i++) {
            int[] c = CONFIGS.get(names[i]);
            for (int k = 0; k < 3; k++) {
                v[k][i] = c[k];
            }
        }
        result[0] = names;
        result[1] = v[0];
        result[2] = v[1];
        result[3] = v[2];
    }

    /**
     * The throwable's frames (at most maxDepth; 0: all) as an extended stack trace buffer: the throwable
     * (an object without field values) and the class of each frame, at addresses of this trace (even, from
     * 2); a class's loader gets an address per loader name, 0 for the boot loader. Classes are written
     * without fields, as their values cannot be read from the platform; pc offsets and the line numbers
     * the platform does not have (native frames) are unknown, -1.
     */
    public static byte[] getExtendedStackTrace0(Throwable t, int maxDepth, int maxStoredComponents, int maxObjects) {
        StackTraceElement[] stack = t.getStackTrace();
        int n = maxDepth > 0 ? Math.min(maxDepth, stack.length) : stack.length;
        Map<String, Long> classes = new LinkedHashMap<String, Long>();
        Map<String, Long> loaders = new HashMap<String, Long>();
        Map<String, Long> loaderOfClass = new HashMap<String, Long>();
        long[] next = { 4 };
        classes.put(t.getClass().getName(), next[0]);
        loaderOfClass.put(t.getClass().getName(), address(loaders, next, t.getClass().getClassLoader() == null
                ? null : String.valueOf(t.getClass().getClassLoader().getName())));
        DiagBufWriter w = new DiagBufWriter();
        w.writeNodeStart("ExtendedStackTrace");
        w.writeLong(2);
        for (int i = 0; i < n; i++) {
            StackTraceElement e = stack[i];
            String loader = e.getModuleName() != null && e.getClassLoaderName() == null
                    ? null : String.valueOf(e.getClassLoaderName());
            Long loaderAddress = address(loaders, next, loader);
            if (!classes.containsKey(e.getClassName())) {
                next[0] += 2;
                classes.put(e.getClassName(), next[0]);
                loaderOfClass.put(e.getClassName(), loaderAddress);
            }
            w.writeNodeStart("StackTraceElement");
            w.writeLong(classes.get(e.getClassName()));
            w.writeString(e.getClassName());
            w.writeLong(loaderAddress);
            w.writeString(e.getMethodName());
            w.writeString("");
            w.writeBoolean(e.isNativeMethod());
            w.writeBoolean(false);
            w.writeInt(-1);
            w.writeInt(Math.max(-1, e.getLineNumber()));
            w.writeString(e.getFileName() == null ? "" : e.getFileName());
            w.writeBoolean(false);
            w.writeInt(0);
            w.writeInt(0);
            w.writeNodeEnd("StackTraceElement");
        }
        w.writeNodeEnd("ExtendedStackTrace");
        w.writeNodeStart("Classes");
        for (Map.Entry<String, Long> c : classes.entrySet()) {
            w.writeNodeStart("Class");
            w.writeLong(c.getValue());
            w.writeLong(loaderOfClass.get(c.getKey()));
            w.writeString(c.getKey());
            w.writeShort((short) 0);
            w.writeNodeEnd("Class");
        }
        w.writeNodeEnd("Classes");
        w.writeNodeStart("Strings");
        w.writeNodeEnd("Strings");
        w.writeNodeStart("Objects");
        w.writeLong(2);
        w.writeLong(classes.get(t.getClass().getName()));
        w.writeNodeEnd("Objects");
        return w.close();
    }

    /** The address of a loader by its name (null: the boot loader, address 0), given on first sight. */
    private static long address(Map<String, Long> loaders, long[] next, String loader) {
        if (loader == null) {
            return 0;
        }
        Long a = loaders.get(loader);
        if (a == null) {
            next[0] += 2;
            a = next[0];
            loaders.put(loader, a);
        }
        return a;
    }
}
