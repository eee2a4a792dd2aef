package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.FactoryBase;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;

/**
 * This class contains static methods for the detailed inspection of the current VM.
 * It can be used during development time and is designed for performant access.
 * <p>
 * It is sometimes not possible to provide an absolutely accurate figure because the VM could be in the middle of a snapshot
 * while the requested info is fetched. As there is no possibility to guarantee atomicity of all information retrieval
 * in the methods of this class, any compensation for inacurrate data has to be done by the client.
 * </p>
 */
public class VmInfo {

    /**
     * The delegate is resolved once, when the class is loaded. If no implementation is found, the
     * error is logged and the delegate stays null, so every method except setLastUsedTime throws
     * NullPointerException.
     */
    private static VmInfoDelegate delegate = Factory.getInstance();

    /**
     * Encodes the handle of the current vm with a string representation for the purpose of storing this object outside
     * the vm into a persistent format.
     *
     * @return The string representation of the current vm handle.
     */
    public static String encode() {
        // The string can be passed to VmFactory.decode later to get a handle to this VM again.
        return delegate.encode();
    }

    /**
     * The current Snapshot of the Vm.
     *
     * @return A consistent snapshot of the current Vm.
     */
    public static ExtendedVmSnapshot getVmSnapshot() {
        // The delegate method is named getSnapshot, not getVmSnapshot. The result is the extended
        // snapshot, which also includes thread and monitor data.
        return delegate.getSnapshot();
    }

    /**
     * The current memory info of the Vm.
     *
     * @return The current memory info of the Vm.
     */
    public static VmMemoryInfo getMemoryInfo() {
        // Separate calls such as this one and getTimeInfo are not atomic with each other. Use
        // getVmSnapshot when the values must belong to the same moment.
        return delegate.getMemoryInfo();
    }

    /**
     * The current timing info of the Vm.
     *
     * @return The current timing info of the Vm.
     */
    public static VmTimeInfo getTimeInfo() {
        return delegate.getTimeInfo();
    }

    /**
     * The current state info of the Vm.
     *
     * @return The current state info of the Vm.
     */
    public static VmStateInfo getStateInfo() {
        return delegate.getStateInfo();
    }

    /**
     * The current canonicalized debug info of the Vm.
     * Whether debug facility is available or not can be seen from the result.
     * Optimized for easy retrieval, in opposition to {@link com.sap.vmc.core.monitor.vm.Vm#getDebugInfo()}.
     *
     * @return The current canonicalized state info of the Vm.
     */
    public static VmDebugInfo getDebugInfo() {
        // Unlike Vm.getDebugInfo, this covers only the current VM and throws no
        // InvalidVmException.
        return delegate.getDebugInfo();
    }

    /**
     * The current application debugging flag of the Vm.
     *
     * @return The current application debugging flag of the Vm.
     */
    public static boolean getApplDebuggingFlag() {
        // This is the same flag as VmDebugInfo.getApplDebuggingFlag, but without building a debug
        // info object.
        return delegate.getApplDebuggingFlag();
    }


    /**
     * The current profiling info of this VM.
     * Optimized for easy retrieval, in opposition to {@link com.sap.vmc.core.monitor.vm.Vm#getProfilingInfo()}.
     *
     * @return The current state info of the Vm.
     */
    public static VmProfilingInfo getProfilingInfo() {
        // Unlike Vm.getProfilingInfo, this covers only the current VM and throws no
        // InvalidVmException.
        return delegate.getProfilingInfo();
    }

    /**
     * Gets the ids of all threads which are currently running in the current Vm.
     *
     * @return Numeric thread ids of all threads running in the current Vm.
     */
    public static int[] getAllThreadIds() {
        // Each id is a numerical thread id that can be passed to the int overloads below.
        return delegate.getAllThreadIds();
    }

    /**
     * Gets a snapshot for all vmc managed threads.
     *
     * @return An snapshot of all managed threads.
     */
    public static ThreadSnapshot[] getAllThreadSnapshot() {
        // This covers only VMC-managed threads, so it can hold fewer entries than getAllThreadIds
        // has ids.
        return delegate.getAllThreadSnapshot();
    }

    /**
     * Gets the thread snapshot of the passed running thread. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A snapshot for the passed running thread.
     */
    public static ThreadSnapshot getThreadSnapshot(Thread thread) {
        // The thread must be monitored by the VMC; what happens for an unmonitored thread is left
        // to the delegate.
        return delegate.getThreadSnapshot(thread);
    }

    /**
     * Gets the actual thread snapshot of the thread with the specified id. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A snapshot for the thread with the id.
     */
    public static ThreadSnapshot getThreadSnapshot(int threadId) {
        // The threadId is the numerical id, as in ThreadSnapshot.getNumericalThreadId and
        // getAllThreadIds.
        return delegate.getThreadSnapshot(threadId);
    }

    /**
     * Gets the thread timing info of the passed running thread. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A timing info snapshot for the passed running thread.
     */
    public static ThreadTimeInfo getThreadTimeInfo(Thread thread) {
        // Each per-thread accessor below has a Thread overload and a numeric-id overload, and both
        // forward directly to the delegate.
        return delegate.getThreadTimeInfo(thread);
    }

    /**
     * Gets the actual timing info of the thread with the specified id. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A timing info snapshot for the thread with the id.
     */
    public static ThreadTimeInfo getThreadTimeInfo(int threadId) {
        return delegate.getThreadTimeInfo(threadId);
    }

    /**
     * Gets the thread memory info snapshot of the passed running thread. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A memory info snapshot for the passed running thread.
     */
    public static ThreadMemoryInfo getThreadMemoryInfo(Thread thread) {
        return delegate.getThreadMemoryInfo(thread);
    }

    /**
     * Gets the actual memory info snapshot of the thread with the specified id. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A memory info snapshot for the thread with the id.
     */
    public static ThreadMemoryInfo getThreadMemoryInfo(int threadId) {
        return delegate.getThreadMemoryInfo(threadId);
    }

    /**
     * Gets the I/O info snapshot of the passed running thread. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A io info snapshot for the passed running thread.
     */
    public static ThreadIOInfo getThreadIOInfo(Thread thread) {
        return delegate.getThreadIOInfo(thread);
    }

    /**
     * Gets the actual I/O info snapshot of the thread with the specified id. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return An I/O info snapshot for the thread with the id.
     */
    public static ThreadIOInfo getThreadIOInfo(int threadId) {
        return delegate.getThreadIOInfo(threadId);
    }

    /**
     * Gets the thread state info of the passed running thread. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A state info snapshot for the passed running thread.
     */
    public static ThreadStateInfo getThreadStateInfo(Thread thread) {
        return delegate.getThreadStateInfo(thread);
    }

    /**
     * Gets the actual state info of the thread with the specified id. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A state info snapshot for the thread with the id.
     */
    public static ThreadStateInfo getThreadStateInfo(int threadId) {
        return delegate.getThreadStateInfo(threadId);
    }

    /**
     * Gets the thread application info of the passed running thread. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A application info snapshot for the passed running thread.
     */
    public static ThreadAppInfo getThreadAppInfo(Thread thread) {
        return delegate.getThreadAppInfo(thread);
    }

    /**
     * Gets the actual application info of the thread with the specified id. The thread
     * has to be monitored by a valid Vmc.
     *
     * @return A application info snapshot for the thread with the id.
     */
    public static ThreadAppInfo getThreadAppInfo(int threadId) {
        return delegate.getThreadAppInfo(threadId);
    }

    /**
     * Gets the actual monitor info
     *
     * @return An array of monitor info object
     */
    public static MonitorInfo[] getMonitorInfo() {
        // This is the same data as ExtendedVmSnapshot.getMonitorInfo, but fetched without taking a
        // full snapshot.
        return delegate.getMonitorInfo();
    }


    /**
     * Set an initial Value for the program Name.
     *
     * @param programName the new ProgramName
     */
    public static void setProgramName(String programName) {
        // The name set here is what VmStateInfo.getProgramName reports as the initial program
        // name.
        delegate.setProgramName(programName);
    }


    /**
     * Has no effect.
     *
     */
    public static void setLastUsedTime(long lastUsedTime) {
    }


    /**
     * set the Client in the Trace Flag set
     * used for initial setting
     *
     */
    public static void setClient(String client) {
        // This value is the one reported back through ThreadAppInfo.getClient and the VM trace
        // flags.
        delegate.setClient(client);
    }


    /**
     * set the User in the Trace Flag set
     * used for initial setting
     *
     */
    public static void setUser(String user) {
        delegate.setUser(user);
    }


    /**
     * set the Session Id in the Trace Flag set
     * used for initial setting
     *
     */
    public static void setSessionId(String sessionId) {
        delegate.setSessionId(sessionId);
    }


    /**
     * set the Request Id in the Trace Flag set
     * used for initial setting
     *
     */
    public static void setRequestId(String requestId) {
        delegate.setRequestId(requestId);
    }

    /**
     * set the Application name in the Trace Flag set
     * used for initial setting
     *
     */
    public static void setApplicationName(String appName) {
        delegate.setApplicationName(appName);
    }
    /**
     * set the Component name in the Trace Flag set
     * used for initial setting
     *
     */
    public static void setComponentName(String compName) {
        delegate.setComponentName(compName);
    }

    /**
     * Returns information about compilation and JITing.
     * @return JIT related information
     */
    public static VmJITInfo getJITInfo() {
        return delegate.getJITInfo();
    }

    /**
     * The implementation class is looked up by FactoryBase using the delegate interface.
     */
    static class Factory extends FactoryBase {
        static VmInfoDelegate getInstance() {
            VmInfoDelegate delegate = null;

            try {
                delegate = (VmInfoDelegate) createImplementation(VmInfoDelegate.class);
            } catch (ClassNotFoundException ex) {
                Tracer tracer = TracerFactory.getTracer(VmInfo.class);
                // The error is traced under VmInfo, not under the delegate interface.
                tracer.error("Cannot find the implementation class", ex);
            }

            return delegate;
        }
    }

    /**
     * The implementation must provide every method here. Adding a method to this interface breaks
     * all existing implementations.
     */
    protected static interface VmInfoDelegate {
        String encode();

        ExtendedVmSnapshot getSnapshot();

        VmMemoryInfo getMemoryInfo();

        VmTimeInfo getTimeInfo();

        VmStateInfo getStateInfo();

        VmDebugInfo getDebugInfo();

        boolean getApplDebuggingFlag();

        VmProfilingInfo getProfilingInfo();

        int[] getAllThreadIds();

        ThreadSnapshot getThreadSnapshot(Thread t);

        ThreadSnapshot getThreadSnapshot(int threadId);

        ThreadSnapshot[] getAllThreadSnapshot();

        ThreadTimeInfo getThreadTimeInfo(Thread t);

        ThreadTimeInfo getThreadTimeInfo(int threadId);

        ThreadMemoryInfo getThreadMemoryInfo(Thread t);

        ThreadMemoryInfo getThreadMemoryInfo(int threadId);

        ThreadIOInfo getThreadIOInfo(Thread t);

        ThreadIOInfo getThreadIOInfo(int threadId);

        ThreadStateInfo getThreadStateInfo(Thread t);

        ThreadStateInfo getThreadStateInfo(int threadId);

        ThreadAppInfo getThreadAppInfo(Thread t);

        ThreadAppInfo getThreadAppInfo(int threadId);

        VmJITInfo getJITInfo();

        MonitorInfo[] getMonitorInfo();

        void setProgramName(String programNameIn);

        void setClient(String clientIn);

        void setUser(String userIn);

        void setSessionId(String sessionIn);

        void setRequestId(String requestIn);

        void setApplicationName(String applicationNameIn);

        void setComponentName(String componentNameIn);

    }
}
