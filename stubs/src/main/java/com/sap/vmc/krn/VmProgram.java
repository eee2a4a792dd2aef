// Stand-in for the kernel's runs of VM programs: the kernel starts a program in the VM by the static
// start(String[]) of its class: the AutoJava run (AutoJavaStarter) every -Dvmc.krn.autojava.interval
// seconds (off when unset) once the VM has reported a service (SapSys.startService), and any class
// once at a request from outside (KernelCommand run).
package com.sap.vmc.krn;

import com.sap.vmc.krn.trace.Trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * One VM program runs at a time; a failing run goes to the developer trace.
 */
public final class VmProgram {

    private static final String AUTOJAVA = "com.sap.vmc.autojava.impl.internal.AutoJavaStarter";

    private static final Object RUNNING = new Object();
    private static boolean autoJavaStarted;

    private VmProgram() {
    }

    /** Calls the static start(String[]) of the class in this VM; throws what it throws. */
    public static void run(String className, String[] args) throws Throwable {
        Method start = Class.forName(className).getMethod("start", String[].class);
        if (!Modifier.isStatic(start.getModifiers())) {
            throw new NoSuchMethodException(className + ".start(String[]) is not static");
        }
        synchronized (RUNNING) {
            Trace.write(2, "VM program " + className + " starts");
            try {
                start.invoke(null, (Object) args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    /** Starts, once, the thread of the periodic AutoJava run if -Dvmc.krn.autojava.interval is set. */
    public static synchronized void startAutoJava() {
        String interval = KernelSettings.get("vmc.krn.autojava.interval");
        if (autoJavaStarted || interval == null) {
            return;
        }
        autoJavaStarted = true;
        final long millis = Long.parseLong(interval.trim()) * 1000;
        Thread thread = new Thread("kernel AutoJava run") {
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        VmProgram.run(AUTOJAVA, new String[0]);
                    } catch (Throwable t) {
                        StringWriter sw = new StringWriter();
                        t.printStackTrace(new PrintWriter(sw));
                        Trace.write(1, "VM program " + AUTOJAVA + " failed: " + sw);
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
        Trace.write(1, "AutoJava run of " + AUTOJAVA + " every " + interval.trim() + " s");
    }
}
