/*
 * Forwards top-method queries to a static delegate, which must be set first.
 */
package com.sap.vmc.monitor.cms;

public class CMSResultMonitor {

    protected static ICMSResultMonitorDelegate delegate;

    public static CMSResult[] getTopMethods(int top) {
        return delegate.getTopMethods(top);
    }
}
