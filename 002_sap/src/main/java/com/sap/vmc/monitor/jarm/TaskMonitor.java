package com.sap.vmc.monitor.jarm;

import java.io.Serializable;

/**
 * Hands out the monitor of the request in the current thread.
 */
public class TaskMonitor {

    /** true while monitoring, tracing, CMS or E2E needs the request data */
    public static boolean JARM_ENABLED = false;

    /** the monitor handed out while nothing needs the request data */
    public static final IMonitor dummyMonitor = new DummyMonitor();

    /**
     * Set by ConfMonitor.setDelegates; null until then, so getRequestMonitor throws
     * NullPointerException before the monitor starts.
     */
    protected static ITaskMonitorDelegate delegate;

    /**
     * Always goes to the delegate; JARM_ENABLED is not read here, so handing out dummyMonitor is
     * left to the delegate.
     */
    public static IMonitor getRequestMonitor(String userName, String reqName) {
        return delegate.getRequestMonitor(userName, reqName);
    }

    /**
     * A monitor that records nothing.
     */
    private static class DummyMonitor implements IMonitor {

        /**
         * Every recording method is empty: start and end calls need not match, and nothing is kept
         * for the thread.
         */
        public void endRequest(String reqName) {
        }

        public void endRequest(String reqName, int dataLength) {
        }

        /**
         * Returns null even when an overview is asked for.
         */
        public RequestOverview endRequest(int retOverview, String reqName) {
            return null;
        }

        public RequestOverview endRequest(int retOverview, String reqName, int dataLength) {
            return null;
        }

        public void startComponent(String compName) {
        }

        public void startComponent(int compLevel, String compName) {
        }

        public void endComponent(String compName) {
        }

        public void endComponent(String compName, int dataLength) {
        }

        public void endComponent(String compName, Serializable compProps) {
        }

        public void endComponent(String compName, int dataLength, Serializable compProps) {
        }

        public void endComponent(int compLevel, String compName) {
        }

        public void endComponent(int compLevel, String compName, int dataLength) {
        }

        public void endComponent(int compLevel, String compName, Serializable compProps) {
        }

        public void endComponent(int compLevel, String compName, int dataLength, Serializable compProps) {
        }

        public void compAction(String compName, String action) {
        }

        public void compAction(int compLevel, String compName, String action) {
        }

        /**
         * Every switch reports false, so code that checks them skips building monitor data.
         */
        public boolean isJarmActiveForRequest() {
            return false;
        }

        public boolean getMonitorSwitch() {
            return false;
        }

        public boolean getTraceSwitch() {
            return false;
        }

        /**
         * Reports the basic level and the IConfMonitor undefined markers in place of request data.
         */
        public int getComponentLevel() {
            return IConfMonitor.COMPLEVELBASIC;
        }

        public String getUser() {
            return IConfMonitor.UNDEFNAME;
        }

        public String getReqName() {
            return IConfMonitor.UNDEFNAME;
        }

        public long getReqTS() {
            return IConfMonitor.UNDEFTIME;
        }

        public void setUser(String userName) {
        }

        public void setDescription(String descr) {
        }

        public void setComponentLevel(int compLevel) {
        }
    }
}
