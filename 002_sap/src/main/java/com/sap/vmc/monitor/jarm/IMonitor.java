package com.sap.vmc.monitor.jarm;

import java.io.Serializable;

/**
 * The monitor of one request in the current thread: the request calls it at
 * the start and end of each component and at its end.
 */
public interface IMonitor extends Serializable {

    public void endRequest(String reqName);

    public void endRequest(String reqName, int dataLength);

    /**
     * Pass retOverview to get the finished request back; the dummy monitor returns null here, so
     * callers must check for null.
     */
    public RequestOverview endRequest(int retOverview, String reqName);

    public RequestOverview endRequest(int retOverview, String reqName, int dataLength);

    /**
     * A component started but never ended is what RequestOverview reports as status
     * REQCOMPNOTCLOSED, so keep start and end names equal.
     */
    public void startComponent(String compName);

    public void startComponent(int compLevel, String compName);

    public void endComponent(String compName);

    public void endComponent(String compName, int dataLength);

    public void endComponent(String compName, Serializable compProps);

    public void endComponent(String compName, int dataLength, Serializable compProps);

    public void endComponent(int compLevel, String compName);

    public void endComponent(int compLevel, String compName, int dataLength);

    public void endComponent(int compLevel, String compName, Serializable compProps);

    public void endComponent(int compLevel, String compName, int dataLength, Serializable compProps);

    public void compAction(String compName, String action);

    public void compAction(int compLevel, String compName, String action);

    /**
     * False on the dummy monitor; check it before building costly data for endComponent or
     * compAction.
     */
    public boolean isJarmActiveForRequest();

    public boolean getMonitorSwitch();

    public boolean getTraceSwitch();

    public int getComponentLevel();

    public String getUser();

    public String getReqName();

    public long getReqTS();

    public void setUser(String userName);

    public void setDescription(String descr);

    public void setComponentLevel(int compLevel);
}
