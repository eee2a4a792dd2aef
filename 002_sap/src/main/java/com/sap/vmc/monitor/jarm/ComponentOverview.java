package com.sap.vmc.monitor.jarm;

import java.io.Serializable;
import java.util.Properties;

/**
 * The runs of one component since the last reset, accumulated and averaged.
 */
public class ComponentOverview implements Serializable
{
    public String compName;
    public String compDescr;
    /**
     * Counts every run since the last reset; the ...Filled counters can be smaller, since a run
     * need not give every value.
     */
    public int compAccNr;
    public int compAccGrossTimeFilled;  // number of runs that gave a gross time
    public int compAccNetTimeFilled;    // number of runs that gave a net time
    public long compAccGrossTime;
    public long compAccNetTime;
    public long compAvgGrossTime;
    public long compAvgNetTime;
    public long compAccGrossCpuTime;
    public long compAccNetCpuTime;
    public long compAvgGrossCpuTime;
    public long compAvgNetCpuTime;
    public long compAccGrossAllocMem;
    public long compAccNetAllocMem;
    public long compAvgGrossAllocMem;
    public long compAvgNetAllocMem;
    public long compAccGrossTransferBytes;
    public long compAccNetTransferBytes;
    public long compAvgGrossTransferBytes;
    public long compAvgNetTransferBytes;
    public int compAccOutDataFilled;    // number of runs that reported output data
    public long compAccOutData;
    public long compAvgOutData;
    public int compAccPropsNr;
    /**
     * Built from the runs' own data through the component's ICompProperties, condensed rather than
     * listed per run.
     */
    public Properties compAccProps;     // the component's condensed data
}
