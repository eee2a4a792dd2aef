package com.sap.util.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.IJarmDataRecipient;
import com.sap.vmc.monitor.jarm.RequestOverview;

/**
 * Class JarmDataRecipientProxy is a wrapper class for compatibility between
 * the old JARM recipient interface and the new one.
 */
public class JarmDataRecipientProxy implements IJarmDataRecipient {

    private com.sap.util.monitor.jarm.IJarmDataRecipient delegate;
    
    public JarmDataRecipientProxy(com.sap.util.monitor.jarm.IJarmDataRecipient delegate) {
        this.delegate = delegate;
    }

    public int getRecipientType() {
        return delegate.getRecipientType();
    }

    /**
     * @param reqOverview The common RequestOverview, mapped before it is passed on.
     * 
     * @see com.sap.vmc.monitor.jarm.IJarmDataRecipient#notifyAtRequestEnd(com.sap.vmc.monitor.jarm.RequestOverview)
     */
    public void notifyAtRequestEnd(RequestOverview reqOverview) {
        // The request overview is mapped to the tc/jmx class before the tc/jmx recipient sees it;
        // a null overview arrives as null.
        delegate.notifyAtRequestEnd(ClassMapper.mapRequestOverview(reqOverview));
    }

    public boolean isTraceOn(String userName, String reqName) {
        return delegate.isTraceOn(userName, reqName);
    }

    public boolean isTraceOn(
        String userName,
        String reqName,
        long duration,
        int outData) {
        return delegate.isTraceOn(userName, reqName, duration, outData);
    }

    public int getDataType() {
        // These three values are fixed here and are never taken from the wrapped recipient.
        return 2;
    }

    public boolean getDoCheck() {
        return true;
    }

    public boolean getForceTrace() {
        return false;
    }

}
