/*
 * Adapts a com.sap.vmc.monitor.jarm.IMonitor to the com.sap.util.monitor.jarm.IMonitor interface
 * by forwarding each call to the wrapped delegate with the same arguments. Only two kinds of call
 * change anything on the way. The endRequest overloads that return an overview pass the result
 * through ClassMapper.mapRequestOverview. The endComponent overloads that take component
 * properties as Object cast them to Serializable. The proxy keeps no state besides the delegate,
 * so all request and component bookkeeping lives in the wrapped monitor.
 */
package com.sap.util.monitor.jarm.impl;

import com.sap.util.monitor.jarm.IMonitor;
import com.sap.util.monitor.jarm.RequestOverview;

import java.io.Serializable;

/**
 * Class MonitorProxy is a wrapper class for compatibility between 
 * the old interface IMonitor and the new one.
 * This class will not be used directly, but only by the responsible delegate
 * classes. 
 */
public class MonitorProxy implements IMonitor {

    /**
     * Assigned only in the constructor. Instances are created within this package; for example,
     * TaskMonitorDelegate wraps the latest monitor it obtained.
     */
    com.sap.vmc.monitor.jarm.IMonitor delegate;
    
    protected MonitorProxy(com.sap.vmc.monitor.jarm.IMonitor delegate) {
        this.delegate = delegate;
    }

    public void endRequest(String reqName) {
        delegate.endRequest(reqName);
    }

    public void endRequest(String reqName, int dataLength) {
        delegate.endRequest(reqName, dataLength);
    }

    /**
     * The delegate's overview is converted to the tc/jmx class. A null overview from the delegate
     * comes back as null, because mapRequestOverview returns null for null input.
     */
    public RequestOverview endRequest(int retOverview, String reqName) {
        return ClassMapper.mapRequestOverview(delegate.endRequest(retOverview, reqName));
    }

    public RequestOverview endRequest(
        int retOverview,
        String reqName,
        int dataLength) {
        // Same conversion as the two-argument overload, with dataLength forwarded unchanged.
        return ClassMapper.mapRequestOverview(delegate.endRequest(retOverview, reqName, dataLength));
    }

    public void startComponent(String compName) {
        delegate.startComponent(compName);
    }

    public void startComponent(int compLevel, String compName) {
        delegate.startComponent(compLevel, compName);
    }

    public void endComponent(String compName) {
        delegate.endComponent(compName);
    }

    public void endComponent(String compName, int dataLength) {
        delegate.endComponent(compName, dataLength);
    }

    /**
     * compProps must be null or Serializable. Null passes the cast, but any other object that is
     * not Serializable fails with ClassCastException before the delegate is called.
     */
    public void endComponent(String compName, Object compProps) {
        delegate.endComponent(compName, (Serializable)compProps);
    }

    public void endComponent(
        String compName,
        int dataLength,
        Object compProps) {
        // Same cast rule as above: a non-Serializable compProps throws before anything is
        // forwarded.
        delegate.endComponent(compName, dataLength, (Serializable)compProps);
    }

    public void endComponent(int compLevel, String compName) {
        delegate.endComponent(compLevel, compName);
    }

    public void endComponent(int compLevel, String compName, int dataLength) {
        delegate.endComponent(compLevel, compName, dataLength);
    }

    /**
     * The cast rule of the other Object-taking overloads applies here as well.
     */
    public void endComponent(int compLevel, String compName, Object compProps) {
        delegate.endComponent(compLevel, compName, (Serializable)compProps);
    }

    public void endComponent(
        int compLevel,
        String compName,
        int dataLength,
        Object compProps) {
        // Same cast rule; compLevel and dataLength are forwarded unchanged.
        delegate.endComponent(compLevel, compName, dataLength, (Serializable)compProps);
    }

    public void compAction(String compName, String action) {
        delegate.compAction(compName, action);
    }

    public void compAction(int compLevel, String compName, String action) {
        delegate.compAction(compLevel, compName, action);
    }

    /**
     * These queries read straight from the delegate each time, so their answers reflect the
     * wrapped monitor's current state.
     */
    public boolean isJarmActiveForRequest() {
        return delegate.isJarmActiveForRequest();
    }

    public boolean getMonitorSwitch() {
        return delegate.getMonitorSwitch();
    }

    public boolean getTraceSwitch() {
        return delegate.getTraceSwitch();
    }

    public int getComponentLevel() {
        return delegate.getComponentLevel();
    }

    public String getUser() {
        return delegate.getUser();
    }

    public String getReqName() {
        return delegate.getReqName();
    }

    public long getReqTS() {
        return delegate.getReqTS();
    }

    public void setUser(String userName) {
        delegate.setUser(userName);
    }

    public void setDescription(String descr) {
        delegate.setDescription(descr);
    }

    public void setComponentLevel(int compLevel) {
        delegate.setComponentLevel(compLevel);
    }

}
