package com.sap.vmc.monitor.jarm;

import java.io.Serializable;

/**
 * A thread of the VM that runs a monitored request, as the VM thread
 * overview lists it.
 */
public class ApplVmThreadOverview implements Serializable
{
    public int vmIndex;             // index of the VM
    public int threadId;            // numerical ID of the thread
    public String threadName;       // name of the thread
    public boolean active;          // a task is running
    public String userName;         // user of the request
    public String reqName;          // name of the request
    /**
     * reqTS and firstTaskTS are start points; reqTime and taskTime are durations counted from them
     * up to when the overview is taken.
     */
    public long reqTS;              // start of the request
    public long reqTime;            // time of the request so far
    public long firstTaskTS;        // start of the first task
    public long taskTime;           // time of the task so far
}
