package com.sap.vmc.monitor.jarm;

import java.io.Serializable;
import java.util.Properties;

/**
 * One run of a component within a task of a request (times in ms, the
 * microsecond start where the VM measures it).
 */
public class CompSingleOverview implements Serializable
{
    public String compName;
    public String compDescr;
    public int level;                   // component level (basic, medium, detail)
    public long compStartTS;
    /**
     * Filled only where the VM measures microseconds; compStartTS, in ms, is the start to rely on.
     */
    public long compStartTSus;
    public long compGrossTime;
    public long compNetTime;
    public long compGrossCpuTime;
    public long compNetCpuTime;
    public long compGrossAllocMem;
    public long compNetAllocMem;
    public long compGrossTransferBytes;
    public long compNetTransferBytes;
    public int compOutData;
    public Properties compProps;        // the component's own data, as its ICompProperties gives it
    /**
     * The actions the component reported during this run.
     */
    public ActionOverview[] actionOverview;
}
