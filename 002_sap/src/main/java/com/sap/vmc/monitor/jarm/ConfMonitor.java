package com.sap.vmc.monitor.jarm;

import java.util.Properties;

/**
 * Configuration of the request monitor (JARM): switches, levels, component
 * descriptions and data recipients. The monitor implementation installs its
 * delegates through setDelegates when it starts.
 */
public class ConfMonitor implements IConfMonitor {

    /**
     * Null until setDelegates runs; every static method here dereferences it, so a call before the
     * monitor starts throws NullPointerException.
     */
    protected static IConfMonitorDelegate delegate;

    /**
     * Installs the implementation of ConfMonitor, TaskMonitor and
     * OverviewMonitor; the partner registration is taken but not kept, as
     * nothing registers partners.
     */
    protected static void setDelegates(IConfMonitorDelegate cmDelegate,
            ITaskMonitorDelegate tmDelegate,
            IOverviewMonitorDelegate omDelegate,
            IJarmRegistrationDelegate regDelegate) {
        // One call sets all three delegates, so ConfMonitor, TaskMonitor and OverviewMonitor
        // switch implementation together; regDelegate is dropped.
        delegate = cmDelegate;
        TaskMonitor.delegate = tmDelegate;
        OverviewMonitor.delegate = omDelegate;
    }

    /**
     * Each getter reads the delegate anew, so a later setDelegates call takes effect at once.
     */
    public static boolean getMonitorSwitch() {
        return delegate.getMonitorSwitch();
    }

    public static int getComponentLevel() {
        return delegate.getComponentLevel();
    }

    public static int getComponentTraceLevel() {
        return delegate.getComponentTraceLevel();
    }

    public static Properties getProperties() {
        return delegate.getProperties();
    }

    public static void setProperties(Properties properties) throws MonitorException {
        delegate.setProperties(properties);
    }

    public static void setCompDescription(String compName, String description) {
        delegate.setCompDescription(compName, description);
    }

    public static void setCompProps(String compName, ICompProperties properties) {
        delegate.setCompProps(compName, properties);
    }

    public static boolean registerDataRecipient(IJarmDataRecipient dataRecipient) {
        return delegate.registerDataRecipient(dataRecipient);
    }

    public static boolean deRegisterDataRecipient(IJarmDataRecipient dataRecipient) {
        return delegate.deRegisterDataRecipient(dataRecipient);
    }

    /**
     * @return the size of the condensed data in bytes
     */
    public static long getJarmCondensedDataSize() {
        return delegate.getJarmCondensedDataSize();
    }

    /**
     * @return the size of the finished requests not yet condensed, in bytes
     */
    public static long getJarmCollectedDataSize() {
        return delegate.getJarmCollectedDataSize();
    }

    /**
     * @return the size of the top request lists in bytes
     */
    public static long getJarmTopRequestsSize() {
        return delegate.getJarmTopRequestsSize();
    }
}
