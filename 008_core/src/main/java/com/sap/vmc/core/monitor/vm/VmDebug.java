package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.FactoryBase;

import java.util.Iterator;
import java.util.List;

/**
 * The class VmDebug is used to set up the java debugger connection. The class can be used as
 * a drop-in replacement for <code>Vm.startDebug</code> and <code>Vm.stopDebug</code>
 * <p/>
 * Example:
 * <code>
 * VmDebug.setDefaultDebugPortRange( new PortRange( 50000, 50200 ) );<br/>
 * VmDebug.attachDebugger( DebugConstants.SUSPEND_ALL );<br/>
 * . . .<br/>
 * VmDebug.detachDebugger();<br/>
 * </code>
 */
public class VmDebug {

    /**
     * The delegate stays null if no implementation class is found, because Factory swallows the
     * exception. Every method below would then throw NullPointerException.
     */
    private static VmDebugDelegate delegate = Factory.getInstance();

    /**
     * Sets the default debug port range that is used if debugging is enabled via startDebug().
     *
     * @param range The range in which a free port should be searched.
     */
    public static void setDefaultDebugPortRange(PortRange range) {
        // Unlike Vm.setDefaultDebugPortRange, this applies to the current VM and throws no
        // InvalidVmException.
        delegate.setDefaultDebugPortRange(range);
    }

    /**
     * Starts an on demand debug session that waits until a formerly defined jdb port is free and then creates a native jdwp port.<br />
     *
     * @param suspendPolicy The suspend policy. One of <code>DebugConstants.SUSPEND_NONE</code> or <code>DebugConstants.SUSPEND_ALL</code>.<br />
     *                      This method starts the waiting on the debugger connection. The debugger session will be stopped implicitly (without
     *                      a callout of stopDebug) when the debugger will detach (in an instant or in a hour). It is not necessary to call stopDebug.<br />
     *                      The number of debug sessions is limited (see VmConfig.MaxNrOfDebuggingSessions); the result of this method tells whether
     *                      the debug session was allowed to start or not.<br />
     */
    public static boolean attachDebugger(int suspendPolicy) {
        // Returns false when the debug session was not allowed to start, for example because the
        // session limit was reached.
        return delegate.attachDebugger(suspendPolicy);
    }

    /**
     * The debugger listens on this single port instead of the default range.
     */
    public static boolean attachDebugger(int port, int suspendPolicy) {
        return delegate.attachDebugger(port, suspendPolicy);
    }

    /**
     * A free port is searched in this range instead of the default range.
     */
    public static boolean attachDebugger(PortRange range, int suspendPolicy) {
        return delegate.attachDebugger(range, suspendPolicy);
    }

    /**
     * Starts a restricted on demand debug session that waits until a formerly defined jdb port is free and then creates a restricted native jdwp port.<br />
     *
     * @param suspendPolicy The suspend policy. One of <code>DebugConstants.SUSPEND_NONE</code> or <code>DebugConstants.SUSPEND_ALL</code>.<br />
     *                      This method starts the waiting on the debugger connection. The debugger session will be stopped implicitly (without
     *                      a callout of stopDebug) when the debugger will detach (in an instant or in a hour). It is not necessary to call stopDebug.<br />
     *                      The number of debug sessions is limited (see VmConfig.MaxNrOfDebuggingSessions); the result of this method tells whether
     *                      the debug session was allowed to start or not.<br />
     *                      A list of packages or class filter could be defined which will be added to the debugger filter.
     *                      Events that causes class loading won't be reported by the jpda debugger.
     * @param packageList A list of Strings which identify package names to be excluded from the reporting. <code>null</code> is a valid input.
     *                    Each package name is turned into an exclusion filter of the form "(!name**)".
     */
    public static boolean attachRestrictedDebugger(int suspendPolicy, List<String> packageList) {
        // The package list is converted first. A null or empty list becomes a null filter, which
        // the delegate receives as "no restriction".
        return delegate.attachRestrictedDebugger(suspendPolicy, convertListToClassFilter(packageList));
    }

    /**
     * Same as above, but the debugger uses this single port.
     */
    public static boolean attachRestrictedDebugger(int port, int suspendPolicy, List<String> packageList) {
        return delegate.attachRestrictedDebugger(port, suspendPolicy, convertListToClassFilter(packageList));
    }

    /**
     * Same as above, but a free port is searched in this range.
     */
    public static boolean attachRestrictedDebugger(PortRange range, int suspendPolicy, List<String> packageList) {
        return delegate.attachRestrictedDebugger(range, suspendPolicy, convertListToClassFilter(packageList));
    }

    /**
     * Starts a restricted on demand debug session that waits until a formerly defined jdb port is free and then creates a restricted native jdwp port.<br />
     *
     * @param suspendPolicy The suspend policy. One of <code>DebugConstants.SUSPEND_NONE</code> or <code>DebugConstants.SUSPEND_ALL</code>.<br />
     *                      This method starts the waiting on the debugger connection. The debugger session will be stopped implicitly (without
     *                      a callout of stopDebug) when the debugger will detach (in an instant or in a hour). It is not necessary to call stopDebug.<br />
     *                      The number of debug sessions is limited (see VmConfig.MaxNrOfDebuggingSessions); the result of this method tells whether
     *                      the debug session was allowed to start or not.<br />
     * @param classFilter   A string which identify package names to be excluded from the reporting. <code>null</code> is a valid input.
     *                      Filter strings will be interpreted by class and package names. They may contain * as a wildcard at the
     *                      beginning or the end, or both. e.g. "dm.*", "*dm.bean**", "*abc*"<br/>
     */
    public static boolean attachRestrictedDebugger(int suspendPolicy, String classFilter) {
        // The filter string is passed on unchanged. Build it with the list overloads when an
        // exclusion per package is needed.
        return delegate.attachRestrictedDebugger(suspendPolicy, classFilter);
    }

    public static boolean attachRestrictedDebugger(int port, int suspendPolicy, String classFilter) {
        return delegate.attachRestrictedDebugger(port, suspendPolicy, classFilter);
    }

    public static boolean attachRestrictedDebugger(PortRange range, int suspendPolicy, String classFilter) {
        return delegate.attachRestrictedDebugger(range, suspendPolicy, classFilter);
    }

    /**
     * Stops a restricted debugging session and kills the restricted debug and stops further connects.<br>
     */
    public static boolean detachDebugger() {
        // This stops the restricted session and refuses further connects, so a new attach call is
        // needed to debug again.
        return delegate.detachDebugger();
    }

    /**
     * Enables debugging for the calling thread, if the corresponding Vm is restricted.
     */
    public static boolean addRestrictedDebugThread() {
        // This affects only the calling thread. Pair it with removeRestrictedDebugThread on the
        // same thread.
        return delegate.addRestrictedDebugThread();
    }

    /**
     * Disables debugging for the calling thread, if the corresponding Vm is restricted.
     */
    public static boolean removeRestrictedDebugThread() {
        return delegate.removeRestrictedDebugThread();
    }

    /**
     * Joins one exclusion term per package with '&'. For example, ["a.b", "c"] gives
     * "(!a.b**)&(!c**)".
     */
    private static String convertListToClassFilter(List<String> packageList) {
        // Null and empty input both yield null, never an empty string.
        if (packageList == null) return null;
        Iterator<String> it = packageList.iterator();
        if (!it.hasNext()) return null;
        // The 1024 is only the initial capacity; the buffer grows for longer lists.
        StringBuffer classFilter = new StringBuffer(1024);
        String packageName;
        packageName = it.next();
        // The first term is written without the '&' so that the separator appears only between
        // terms.
        classFilter.append("(!" + packageName + "**)");
        while (it.hasNext()) {
            packageName = it.next();
            // Package names are inserted verbatim, so no wildcard or '!' in a name is escaped.
            classFilter.append("&(!" + packageName + "**)");
        }
        return classFilter.toString();
    }

    static class Factory extends FactoryBase {
        static VmDebugDelegate getInstance() {
            VmDebugDelegate delegate = null;

            try {
                // The implementation class is looked up by FactoryBase using the delegate
                // interface.
                delegate = (VmDebugDelegate) createImplementation(VmDebugDelegate.class);
            } catch (ClassNotFoundException e) {
            }

            // A missing implementation is ignored silently here, unlike in VmInfo and
            // GcStatisticInfo, which log it.
            return delegate;
        }
    }

    protected static interface VmDebugDelegate {
        void setDefaultDebugPortRange(PortRange range);

        boolean attachDebugger(int suspendPolicy);

        boolean attachDebugger(int port, int suspendPolicy);

        boolean attachDebugger(PortRange range, int suspendPolicy);

        boolean attachRestrictedDebugger(int suspendPolicy, String classFilter);

        boolean attachRestrictedDebugger(int port, int suspendPolicy, String classFilter);

        boolean attachRestrictedDebugger(PortRange range, int suspendPolicy, String classFilter);

        boolean detachDebugger();

        boolean addRestrictedDebugThread();

        boolean removeRestrictedDebugThread();
    }
}
