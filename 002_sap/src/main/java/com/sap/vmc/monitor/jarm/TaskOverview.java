package com.sap.vmc.monitor.jarm;

import java.io.Serializable;

/**
 * A task of a request and the components it ran.
 */
public class TaskOverview implements Serializable
{
    /**
     * A request can have several tasks, each with its own times and components.
     */
    public String taskName;
    public int taskStatus;
    public long taskTS;
    public long taskTime;
    public long taskCpuTime;
    public long taskAllocMem;
    public long taskTransferBytes;
    public int taskOutData;
    public CompSingleOverview[] compOverview;
}
