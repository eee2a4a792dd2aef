// Stand-in for the kernel's developer trace of the work process (file dev_w<wp> in the kernel's working
// folder) and its trace level (-Dvmc.krn.traceLevel, default 1).
package com.sap.vmc.krn.trace;

import com.sap.vmc.krn.KernelSettings;
import com.sap.vmc.krn.wpinfo.Wp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The developer trace: lines written with a level at or below the trace level reach the file.
 */
public final class Trace {

    private static PrintWriter out;
    private static File file;

    private Trace() {
    }

    public static int getTraceLevel() {
        return KernelSettings.getInt("vmc.krn.traceLevel", 1);
    }

    /** The developer trace file of this work process. */
    private static synchronized File getFile() {
        if (file == null) {
            file = new File(KernelSettings.workDir(), "dev_w" + Wp.getWpId());
        }
        return file;
    }

    /** Writes a line if the level is at or below the trace level; returns whether it did. */
    public static boolean write(int level, String text) {
        if (level > getTraceLevel()) {
            return false;
        }
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        synchronized (Trace.class) {
            try {
                if (out == null) {
                    out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(getFile(), true),
                            StandardCharsets.UTF_8));
                }
                out.println(stamp + " [" + Thread.currentThread().getName() + "] " + text);
                out.flush();
            } catch (IOException e) {
                System.err.println("kernel: cannot write " + getFile() + ": " + e);
                return false;
            }
        }
        return true;
    }
}
