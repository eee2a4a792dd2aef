package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.CompSingleOverview;
import com.sap.vmc.monitor.jarm.ComponentOverview;

import java.io.Serializable;

/**
 * The condensed runs of one component. Values of -1 (not measured) are left out of the sums; the
 * averages divide by the runs that gave a gross time (gross values), a net time (net values) or
 * output data.
 */
public class CondensedComponent implements Serializable {

    protected String compName;
    protected int compAccNr;
    /**
     * Runs with a measured gross time; every gross average divides by this count, not by
     * compAccNr.
     */
    protected int compAccGrossTimeFilled;
    /**
     * Runs with a measured net time; the divisor of every net average.
     */
    protected int compAccNetTimeFilled;
    protected long compAccGrossTime;
    protected long compAccNetTime;
    protected long compAccGrossCpuTime;
    protected long compAccNetCpuTime;
    protected long compAccGrossAllocMem;
    protected long compAccNetAllocMem;
    protected long compAccGrossTransferBytes;
    protected long compAccNetTransferBytes;
    protected int compAccOutDataFilled;
    protected long compAccOutData;
    protected int compAccPropsNr;
    protected Serializable compPropCondensed;

    protected CondensedComponent(String compName) {
        this.compName = compName;
    }

    /**
     * Adds one run of the component. Its own data is condensed through the component's
     * registered ICompProperties, when there is one.
     */
    protected void addRun(CompSingleOverview run, Serializable compPropSingle) {
        // Counts every run, even one in which nothing was measured.
        compAccNr++;
        if (run.compGrossTime != -1) {
            compAccGrossTimeFilled++;
            compAccGrossTime += run.compGrossTime;
        }
        if (run.compNetTime != -1) {
            compAccNetTimeFilled++;
            compAccNetTime += run.compNetTime;
        }
        // The unmeasured -1 adds 0, but the run still counts in the gross or net divisor when its
        // time was measured. Example: gross times 30 and 50, gross CPU 8 and -1 give a sum of 8
        // and an average of 4.
        compAccGrossCpuTime += measured(run.compGrossCpuTime);
        compAccNetCpuTime += measured(run.compNetCpuTime);
        compAccGrossAllocMem += measured(run.compGrossAllocMem);
        compAccNetAllocMem += measured(run.compNetAllocMem);
        compAccGrossTransferBytes += measured(run.compGrossTransferBytes);
        compAccNetTransferBytes += measured(run.compNetTransferBytes);
        // Any negative output size is left out of both the sum and the count, not only -1.
        if (run.compOutData >= 0) {
            compAccOutDataFilled++;
            compAccOutData += run.compOutData;
        }
        // Props are condensed only when the run brought some and the component has a condenser.
        // compAccPropsNr counts just these runs.
        if (compPropSingle != null && DataCondenser.isSecificPropsImplAvailable(compName)) {
            compPropCondensed = DataCondenser.condenseData(compName, compPropSingle, compPropCondensed);
            compAccPropsNr++;
        }
    }

    /**
     * Maps the -1 marker to 0 so that it cannot shrink a sum.
     */
    private static long measured(long value) {
        return value == -1 ? 0 : value;
    }

    /**
     * Integer division truncates, so 7 over 2 runs gives 3; no runs give 0 instead of a division
     * by zero.
     */
    private static long avg(long acc, int nr) {
        return nr > 0 ? acc / nr : 0;
    }

    /**
     * Fills every field of the given overview, which may be reused from an earlier call.
     */
    protected void getCompOverview(ComponentOverview overview, int partnerDataRetType, boolean compPropSwitchOn) {
        overview.compName = compName;
        overview.compDescr = DataCondenser.getCompDescription(compName);
        overview.compAccNr = compAccNr;
        overview.compAccGrossTimeFilled = compAccGrossTimeFilled;
        overview.compAccNetTimeFilled = compAccNetTimeFilled;
        overview.compAccGrossTime = compAccGrossTime;
        overview.compAccNetTime = compAccNetTime;
        overview.compAvgGrossTime = avg(compAccGrossTime, compAccGrossTimeFilled);
        overview.compAvgNetTime = avg(compAccNetTime, compAccNetTimeFilled);
        overview.compAccGrossCpuTime = compAccGrossCpuTime;
        overview.compAccNetCpuTime = compAccNetCpuTime;
        overview.compAvgGrossCpuTime = avg(compAccGrossCpuTime, compAccGrossTimeFilled);
        overview.compAvgNetCpuTime = avg(compAccNetCpuTime, compAccNetTimeFilled);
        overview.compAccGrossAllocMem = compAccGrossAllocMem;
        overview.compAccNetAllocMem = compAccNetAllocMem;
        overview.compAvgGrossAllocMem = avg(compAccGrossAllocMem, compAccGrossTimeFilled);
        overview.compAvgNetAllocMem = avg(compAccNetAllocMem, compAccNetTimeFilled);
        overview.compAccGrossTransferBytes = compAccGrossTransferBytes;
        overview.compAccNetTransferBytes = compAccNetTransferBytes;
        overview.compAvgGrossTransferBytes = avg(compAccGrossTransferBytes, compAccGrossTimeFilled);
        overview.compAvgNetTransferBytes = avg(compAccNetTransferBytes, compAccNetTimeFilled);
        overview.compAccOutDataFilled = compAccOutDataFilled;
        overview.compAccOutData = compAccOutData;
        overview.compAvgOutData = avg(compAccOutData, compAccOutDataFilled);
        overview.compAccPropsNr = compAccPropsNr;
        // The overview may be reused, so the props are set to null explicitly when the switch is
        // off or nothing was condensed.
        if (compPropSwitchOn && compPropCondensed != null) {
            overview.compAccProps = DataCondenser.getDataCondensed(compName, compPropCondensed);
        } else {
            overview.compAccProps = null;
        }
    }
}
