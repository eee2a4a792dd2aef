// Stand-in for the VM's extended stack traces (stack traces with the values of the frames): the
// configurations per class are kept here; a trace holds the frames of the throwable, without values
// (the platform does not hand out frame values).
package com.sap.vmc.core.impl.cvm.monitor.stacktrace.natives;

import com.sap.vmc.util.diag.DiagBufWriter;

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

    /** The throwable's frames (at most maxDepth; 0: all) as an extended stack trace buffer. */
    public static byte[] getExtendedStackTrace0(Throwable t, int maxDepth, int maxStoredComponents, int maxObjects) {
        StackTraceElement[] stack = t.getStackTrace();
        int n = maxDepth > 0 ? Math.min(maxDepth, stack.length) : stack.length;
        DiagBufWriter w = new DiagBufWriter();
        w.writeNodeStart("ExtendedStackTrace");
        w.writeLong(System.identityHashCode(t));
        for (int i = 0; i < n; i++) {
            StackTraceElement e = stack[i];
            w.writeNodeStart("StackTraceElement");
            w.writeLong(0);
            w.writeString(e.getClassName());
            w.writeLong(0);
            w.writeString(e.getMethodName());
            w.writeString("");
            w.writeBoolean(e.isNativeMethod());
            w.writeBoolean(false);
            w.writeInt(0);
            w.writeInt(e.getLineNumber());
            w.writeString(e.getFileName() == null ? "" : e.getFileName());
            w.writeBoolean(false);
            w.writeInt(0);
            w.writeInt(0);
            w.writeNodeEnd("StackTraceElement");
        }
        w.writeNodeEnd("ExtendedStackTrace");
        for (String node : new String[] { "Classes", "Strings", "Objects" }) {
            w.writeNodeStart(node);
            w.writeNodeEnd(node);
        }
        return w.close();
    }
}
