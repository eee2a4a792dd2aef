// Stand-in for the native interface of the work process VM to its monitoring and control: this
// process is the one VM (index -Dvmc.krn.vmIndex); its data come from the Java platform's management
// beans and the VM state kept here, written as diagnostic buffers in the layouts the readers take.
package com.sap.vmc.core.impl.cvm.monitor.vm.natives;

import com.sap.vmc.core.impl.cvm.VM;
import com.sap.vmc.core.impl.cvm.sharing.NativeSharedClosureImpl;
import com.sap.vmc.krn.KernelSettings;
import com.sap.vmc.krn.trace.Trace;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

/**
 * Every call about another VM index (or another UUID) answers as for a VM that is not there.
 */
public final class VmNatives {

    private static final byte[] UUID_BYTES;
    private static final long STARTED = System.currentTimeMillis();
    /** The application info set per thread: client, user, session, request, application, component. */
    private static final Map<Thread, String[]> APP_INFO = new WeakHashMap<Thread, String[]>();
    private static int debugState;
    private static int debugPort;
    private static int[] debugPortRange = { 50000, 50099 };
    private static int[] profilePortRange = { 51000, 51099 };
    private static int profilingPort;
    private static boolean profiling;
    private static boolean debuggerAttached;

    static {
        UUID u = UUID.randomUUID();
        UUID_BYTES = new byte[16];
        for (int i = 0; i < 8; i++) {
            UUID_BYTES[i] = (byte) (u.getMostSignificantBits() >>> (56 - 8 * i));
            UUID_BYTES[8 + i] = (byte) (u.getLeastSignificantBits() >>> (56 - 8 * i));
        }
    }

    private VmNatives() {
    }

    private static boolean self(int vmIndex, byte[] vmUuid) {
        return vmIndex == getCurrentVmIndex0() && Arrays.equals(vmUuid, UUID_BYTES);
    }

    private static ThreadMXBean threads() {
        return ManagementFactory.getThreadMXBean();
    }

    // ---- identity

    public static int getCurrentVmIndex0() {
        return KernelSettings.getInt("vmc.krn.vmIndex", 0);
    }

    /** The UUID of the VM in that slot, null for a slot without a VM. */
    public static byte[] getVmUuid0(int vmIndex) {
        return vmIndex == getCurrentVmIndex0() ? UUID_BYTES.clone() : null;
    }

    public static boolean isValid0(int vmIndex, byte[] vmUuid) {
        return self(vmIndex, vmUuid);
    }

    public static int getThreadId0(Thread thread) {
        return (int) thread.getId();
    }

    public static int[] getAllThreadIds0() {
        long[] ids = threads().getAllThreadIds();
        int[] r = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            r[i] = (int) ids[i];
        }
        return r;
    }

    public static long getClassLoaderAddress(ClassLoader loader) {
        return loader == null ? 0 : System.identityHashCode(loader);
    }

    // ---- application info of threads

    private static void setAppInfo(Thread t, int i, String value) {
        synchronized (APP_INFO) {
            String[] info = APP_INFO.get(t);
            if (info == null) {
                APP_INFO.put(t, info = new String[6]);
            }
            info[i] = value;
        }
    }

    public static void setClient0(Thread t, String v) { setAppInfo(t, 0, v); }
    public static void setUser0(Thread t, String v) { setAppInfo(t, 1, v); }
    public static void setSessionId0(Thread t, String v) { setAppInfo(t, 2, v); }
    public static void setRequestId0(Thread t, String v) { setAppInfo(t, 3, v); }
    public static void setApplicationName0(Thread t, String v) { setAppInfo(t, 4, v); }
    public static void setComponentName0(Thread t, String v) { setAppInfo(t, 5, v); }

    private static Thread thread(int threadId) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ((int) t.getId() == threadId) {
                return t;
            }
        }
        return null;
    }

    // ---- VM info buffers

    private static void writeMemoryInfo(DiagBufWriter w) {
        MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
        MemoryUsage other = ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage();
        long gcTime = 0, gcCount = 0;
        for (GarbageCollectorMXBean gc : ManagementFactory.getGarbageCollectorMXBeans()) {
            gcTime += Math.max(0, gc.getCollectionTime());
            gcCount += Math.max(0, gc.getCollectionCount());
        }
        long shared = NativeSharedClosureImpl.usedBytes();
        long pool = NativeSharedClosureImpl.poolSize();
        w.writeNodeStart("VmMemoryInfo");
        long[] values = {
            heap.getUsed() + other.getUsed(), heap.getUsed(), other.getUsed(), 0, 0,
            heap.getCommitted() + other.getCommitted(), heap.getCommitted(), other.getCommitted(), 0, 0,
            pool, shared, 0, 0, shared, 0, shared, 0, 0, shared, 0,
            0, 0, 0, gcTime, 0, gcCount, 0 };
        for (long v : values) {
            w.writeLong(v);
        }
        w.writeNodeEnd("VmMemoryInfo");
    }

    private static void writeTimeInfo(DiagBufWriter w) {
        long cpu = ManagementFactory.getRuntimeMXBean().getUptime();
        try {
            cpu = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean())
                    .getProcessCpuTime() / 1000000;
        } catch (ClassCastException e) {
            // the uptime stands in
        }
        w.writeNodeStart("VmTimeInfo");
        w.writeLong(VM.getLastUsedTime());
        w.writeLong(cpu);
        w.writeLong(0);
        w.writeLong(cpu);
        w.writeLong(System.currentTimeMillis() - STARTED);
        w.writeNodeEnd("VmTimeInfo");
    }

    private static synchronized void writeStateInfo(DiagBufWriter w) {
        w.writeNodeStart("VmStateInfo");
        w.writeInt(getCurrentVmIndex0());
        w.writeInt(2);
        w.writeInt(1);
        w.writeInt(VM.getDebugFlags());
        w.writeLong(VM.getDebugFlags2());
        w.writeInt(VM.getDebugJITFlags());
        w.writeInt((int) ProcessHandle.current().pid());
        w.writeNodeEnd("VmStateInfo");
    }

    private static synchronized void writeDebugInfo(DiagBufWriter w) {
        w.writeNodeStart("VmDebugInfo");
        w.writeBoolean(true);
        w.writeInt(debugPortRange[0]);
        w.writeInt(debugPortRange[1]);
        w.writeInt(debugState);
        w.writeInt(debugPort);
        w.writeBoolean(getApplDebuggingFlag0());
        w.writeNodeEnd("VmDebugInfo");
    }

    private static synchronized void writeProfilingInfo(DiagBufWriter w) {
        w.writeNodeStart("VmProfilingInfo");
        w.writeInt(profilePortRange[0]);
        w.writeInt(profilePortRange[1]);
        w.writeInt(profiling ? profilingPort : 0);
        w.writeNodeEnd("VmProfilingInfo");
    }

    private static byte[] vmBuffer(int vmIndex, byte[] vmUuid, int kind) {
        if (!self(vmIndex, vmUuid)) {
            return null;
        }
        DiagBufWriter w = new DiagBufWriter();
        switch (kind) {
        case 0: writeMemoryInfo(w); break;
        case 1: writeTimeInfo(w); break;
        case 2: writeStateInfo(w); break;
        case 3: writeDebugInfo(w); break;
        case 4: writeProfilingInfo(w); break;
        default:
            w.writeNodeStart("VmSnapshot");
            writeMemoryInfo(w);
            writeTimeInfo(w);
            writeStateInfo(w);
            writeDebugInfo(w);
            writeProfilingInfo(w);
            w.writeNodeEnd("VmSnapshot");
        }
        return w.close();
    }

    public static byte[] getVmMemoryInfo0(int vmIndex, byte[] vmUuid) { return vmBuffer(vmIndex, vmUuid, 0); }
    public static byte[] getVmTimeInfo0(int vmIndex, byte[] vmUuid) { return vmBuffer(vmIndex, vmUuid, 1); }
    public static byte[] getVmStateInfo0(int vmIndex, byte[] vmUuid) { return vmBuffer(vmIndex, vmUuid, 2); }
    public static byte[] getVmDebugInfo0(int vmIndex, byte[] vmUuid) { return vmBuffer(vmIndex, vmUuid, 3); }
    public static byte[] getVmProfilingInfo0(int vmIndex, byte[] vmUuid) { return vmBuffer(vmIndex, vmUuid, 4); }
    public static byte[] getVmSnapshot0(int vmIndex, byte[] vmUuid) { return vmBuffer(vmIndex, vmUuid, 5); }

    /** The JIT compilations (counts the platform does not tell: 0) and the code memory used. */
    public static byte[] getJITInfo0(int vmIndex, byte[] vmUuid) {
        if (!self(vmIndex, vmUuid)) {
            return null;
        }
        DiagBufWriter w = new DiagBufWriter();
        w.writeNodeStart("VmJITInfo");
        w.writeInt(0);
        w.writeInt(0);
        w.writeInt(0);
        w.writeInt(0);
        w.writeLong(ManagementFactory.getMemoryMXBean().getNonHeapMemoryUsage().getUsed());
        w.writeNodeEnd("VmJITInfo");
        return w.close();
    }

    // ---- thread buffers

    private static int state(Thread.State s) {
        switch (s) {
        case RUNNABLE: return 1;
        case BLOCKED: return 6;
        case TIMED_WAITING: return 7;
        case WAITING: return 8;
        default: return 9;
        }
    }

    private static void writeThread(DiagBufWriter w, Thread t, int part) {
        ThreadMXBean mx = threads();
        long id = t.getId();
        if (part == 0 || part == 1) {
            long cpu = mx.isThreadCpuTimeSupported() ? Math.max(0, mx.getThreadCpuTime(id)) / 1000000 : 0;
            long user = mx.isThreadCpuTimeSupported() ? Math.max(0, mx.getThreadUserTime(id)) / 1000000 : 0;
            w.writeNodeStart("ThreadTimeInfo");
            w.writeLong(cpu);
            w.writeLong(cpu - user);
            w.writeLong(user);
            w.writeLong(cpu);
            w.writeNodeEnd("ThreadTimeInfo");
        }
        if (part == 0 || part == 2) {
            long allocated = 0;
            if (mx instanceof com.sun.management.ThreadMXBean) {
                allocated = Math.max(0, ((com.sun.management.ThreadMXBean) mx).getThreadAllocatedBytes(id));
            }
            w.writeNodeStart("ThreadMemoryInfo");
            w.writeLong(allocated);
            w.writeNodeEnd("ThreadMemoryInfo");
        }
        if (part == 0 || part == 3) {
            w.writeNodeStart("ThreadIOInfo");
            w.writeLong(0);
            w.writeNodeEnd("ThreadIOInfo");
        }
        if (part == 0 || part == 4) {
            StackTraceElement[] stack = t.getStackTrace();
            w.writeNodeStart("ThreadStateInfo");
            w.writeString(t.getName());
            w.writeInt(state(t.getState()));
            w.writeBoolean(false);
            w.writeInt(0);
            w.writeNodeStart("StackTrace");
            for (StackTraceElement e : stack) {
                w.writeString(e.getClassName());
                w.writeString(e.getMethodName());
                w.writeString("");
                w.writeString(e.getFileName() == null ? "" : e.getFileName());
                w.writeInt(e.getLineNumber());
                w.writeInt(0);
                w.writeBoolean(e.isNativeMethod());
                w.writeBoolean(false);
            }
            w.writeNodeEnd("StackTrace");
            w.writeNodeEnd("ThreadStateInfo");
        }
        if (part == 0 || part == 5) {
            String[] info;
            synchronized (APP_INFO) {
                info = APP_INFO.get(t);
            }
            w.writeNodeStart("ThreadAppInfo");
            for (int i = 0; i < 6; i++) {
                w.writeString(info == null ? null : info[i]);
            }
            w.writeNodeEnd("ThreadAppInfo");
        }
    }

    private static void writeSnapshot(DiagBufWriter w, Thread t) {
        w.writeNodeStart("ThreadSnapshot");
        w.writeInt((int) t.getId());
        writeThread(w, t, 0);
        w.writeNodeEnd("ThreadSnapshot");
    }

    private static byte[] threadBuffer(int threadId, int part) {
        Thread t = thread(threadId);
        if (t == null) {
            return null;
        }
        DiagBufWriter w = new DiagBufWriter();
        if (part < 0) {
            writeSnapshot(w, t);
        } else {
            writeThread(w, t, part);
        }
        return w.close();
    }

    public static byte[] getThreadTimeInfo0(int threadId) { return threadBuffer(threadId, 1); }
    public static byte[] getThreadMemoryInfo0(int threadId) { return threadBuffer(threadId, 2); }
    public static byte[] getThreadIOInfo0(int threadId) { return threadBuffer(threadId, 3); }
    public static byte[] getThreadStateInfo0(int threadId) { return threadBuffer(threadId, 4); }
    public static byte[] getThreadAppInfo0(int threadId) { return threadBuffer(threadId, 5); }
    public static byte[] getThreadSnapshot0(int threadId) { return threadBuffer(threadId, -1); }

    private static void writeAllSnapshots(DiagBufWriter w) {
        Thread[] all = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
        w.writeNodeStart("ThreadSnapshots");
        for (Thread t : all) {
            writeSnapshot(w, t);
        }
        w.writeNodeEnd("ThreadSnapshots");
    }

    private static void writeMonitors(DiagBufWriter w) {
        List<Object[]> monitors = new ArrayList<Object[]>();
        for (ThreadInfo info : threads().dumpAllThreads(true, false)) {
            for (MonitorInfo m : info.getLockedMonitors()) {
                monitors.add(new Object[] { m, info });
            }
        }
        ThreadInfo[] all = threads().dumpAllThreads(false, false);
        w.writeNodeStart("MonitorInfo");
        for (Object[] mo : monitors) {
            LockInfo m = (LockInfo) mo[0];
            ThreadInfo owner = (ThreadInfo) mo[1];
            List<Integer> blocked = new ArrayList<Integer>();
            List<Integer> waiting = new ArrayList<Integer>();
            for (ThreadInfo ti : all) {
                LockInfo l = ti.getLockInfo();
                if (l != null && l.getIdentityHashCode() == m.getIdentityHashCode()) {
                    (ti.getThreadState() == Thread.State.BLOCKED ? blocked : waiting).add((int) ti.getThreadId());
                }
            }
            w.writeNodeStart("MonitorInfo");
            w.writeString(m.getClassName());
            w.writeLong(m.getIdentityHashCode());
            w.writeInt((int) owner.getThreadId());
            w.writeInt(blocked.size());
            for (Integer i : blocked) {
                w.writeInt(i.intValue());
            }
            w.writeInt(waiting.size());
            for (Integer i : waiting) {
                w.writeInt(i.intValue());
            }
            w.writeNodeEnd("MonitorInfo");
        }
        w.writeNodeEnd("MonitorInfo");
    }

    public static byte[] getVmAllThreadSnapshots0() {
        DiagBufWriter w = new DiagBufWriter();
        writeAllSnapshots(w);
        return w.close();
    }

    public static byte[] getMonitorInfos0() {
        DiagBufWriter w = new DiagBufWriter();
        writeMonitors(w);
        return w.close();
    }

    public static byte[] getExtendedVmSnapshot0() {
        DiagBufWriter w = new DiagBufWriter();
        w.writeNodeStart("ExtendedVmSnapshot");
        writeAllSnapshots(w);
        writeMonitors(w);
        writeMemoryInfo(w);
        writeTimeInfo(w);
        writeStateInfo(w);
        writeDebugInfo(w);
        writeProfilingInfo(w);
        w.writeNodeEnd("ExtendedVmSnapshot");
        return w.close();
    }

    // ---- control

    /** Whether application debugging is on for this VM (-Dvmc.krn.applDebugging, default false). */
    public static boolean getApplDebuggingFlag0() {
        return Boolean.parseBoolean(KernelSettings.get("vmc.krn.applDebugging", "false"));
    }

    /** Asks the request running in the VM to stop: recorded in the developer trace. */
    public static boolean cancel0(int vmIndex, byte[] vmUuid) {
        if (!self(vmIndex, vmUuid)) {
            return false;
        }
        Trace.write(1, "VM " + vmIndex + ": cancel requested");
        return true;
    }

    public static boolean exit0(int vmIndex, byte[] vmUuid, int exitCode) {
        if (!self(vmIndex, vmUuid)) {
            return false;
        }
        System.exit(exitCode);
        return true;
    }

    /** Writes the stacks of all threads to the developer trace. */
    public static boolean printStackDump0(int vmIndex, byte[] vmUuid) {
        if (!self(vmIndex, vmUuid)) {
            return false;
        }
        StringBuilder sb = new StringBuilder("stack dump of VM " + vmIndex + ":");
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            sb.append("\n\"").append(e.getKey().getName()).append('"');
            for (StackTraceElement s : e.getValue()) {
                sb.append("\n    at ").append(s);
            }
        }
        Trace.write(0, sb.toString());
        return true;
    }

    public static synchronized boolean startDebug0(int vmIndex, byte[] vmUuid, int suspendPolicy) {
        if (!self(vmIndex, vmUuid)) {
            return false;
        }
        debugState = 1;
        return true;
    }

    public static synchronized boolean stopDebug0(int vmIndex, byte[] vmUuid) {
        if (!self(vmIndex, vmUuid)) {
            return false;
        }
        debugState = 0;
        debugPort = 0;
        return true;
    }

    public static boolean setDebugFlags0(int vmIndex, byte[] vmUuid, int flags, long flags2, int jitFlags) {
        if (!self(vmIndex, vmUuid)) {
            return false;
        }
        VM.setAllDebugFlags(flags, flags2, jitFlags);
        return true;
    }

    public static synchronized boolean setDefaultDebugPortRange0(int vmIndex, byte[] vmUuid, int from, int to) {
        if (!self(vmIndex, vmUuid) || from > to) {
            return false;
        }
        debugPortRange = new int[] { from, to };
        return true;
    }

    public static synchronized boolean setDefaultProfilePortRange0(int vmIndex, byte[] vmUuid, int from, int to) {
        if (!self(vmIndex, vmUuid) || from > to) {
            return false;
        }
        profilePortRange = new int[] { from, to };
        return true;
    }

    /**
     * The JDWP port of this VM if it was started with a JDWP agent listening on one in the range;
     * else 0: a debugger cannot be attached to a running VM of the platform otherwise.
     */
    private static int jdwpPort(int from, int to) {
        String[] args = ProcessHandle.current().info().arguments().orElse(new String[0]);
        for (String arg : args) {
            int at = arg.startsWith("-agentlib:jdwp") ? arg.indexOf("address=") : -1;
            if (at >= 0) {
                String address = arg.substring(at + 8).split(",")[0];
                int port = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
                if (port >= from && port <= to) {
                    return port;
                }
            }
        }
        return 0;
    }

    public static synchronized boolean attachDebugger0(int from, int to, int suspendPolicy) {
        int port = jdwpPort(from, to);
        if (port == 0) {
            return false;
        }
        debuggerAttached = true;
        debugPort = port;
        debugState = 2;
        return true;
    }

    public static boolean attachDebugger0(int suspendPolicy) {
        int[] range;
        synchronized (VmNatives.class) {
            range = debugPortRange.clone();
        }
        return attachDebugger0(range[0], range[1], suspendPolicy);
    }

    public static boolean attachRestrictedDebugger0(int from, int to, int suspendPolicy, String classFilter) {
        return attachDebugger0(from, to, suspendPolicy);
    }

    public static boolean attachRestrictedDebugger0(int suspendPolicy, String classFilter) {
        return attachDebugger0(suspendPolicy);
    }

    public static synchronized boolean detachDebugger0() {
        boolean was = debuggerAttached;
        debuggerAttached = false;
        debugPort = 0;
        debugState = 0;
        return was;
    }

    public static synchronized boolean addRestrictedDebugThread0() {
        return debuggerAttached;
    }

    public static synchronized boolean removeRestrictedDebugThread0() {
        return debuggerAttached;
    }

    // ---- profiling

    public static synchronized boolean startProfiling0() {
        return startProfiling0(profilePortRange[0], profilePortRange[1]);
    }

    /** Picks the first free port of the range as the profiler's port. */
    public static synchronized boolean startProfiling0(int from, int to) {
        for (int port = from; port <= to; port++) {
            try (java.net.ServerSocket s = new java.net.ServerSocket(port, 1,
                    java.net.InetAddress.getByName(KernelSettings.host()))) {
                profilingPort = port;
                profiling = true;
                return true;
            } catch (java.io.IOException e) {
                // next port
            }
        }
        return false;
    }

    public static synchronized boolean stopProfiling0() {
        boolean was = profiling;
        profiling = false;
        profilingPort = 0;
        return was;
    }

    public static boolean startProfiling0(int vmIndex, byte[] vmUuid) {
        return self(vmIndex, vmUuid) && startProfiling0();
    }

    public static boolean stopProfiling0(int vmIndex, byte[] vmUuid) {
        return self(vmIndex, vmUuid) && stopProfiling0();
    }
}
