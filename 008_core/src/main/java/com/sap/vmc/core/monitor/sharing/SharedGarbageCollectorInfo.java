/*
 * Fetches a snapshot of the shared garbage collector's state from a diag provider and parses it
 * into pool, water level, quota and phase values plus one entry per participating VM.
 * get(DiagProvider) sends a "sharedPool.GC" request, and the constructor reads the nine scalar
 * values in a fixed order before the VM entries. The no-argument get() uses the default provider
 * and turns read failures into an empty snapshot. The getters, toString and dumpTo only read the
 * parsed fields.
 */
package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * A class to provide information for the SAP JVM's entire shared
 * garbage collector.
 */
public class SharedGarbageCollectorInfo {

    private SharedGarbageCollectorInfo() {
        VMs = new SharedGarbageCollectorVMInfo[0];
    }

    SharedGarbageCollectorInfo(DiagBufReader r) throws IOException {
        // The node count covers the nine scalar values read below as well as the VM entries, so
        // subtracting 9 leaves the VM count; a count of 12, for example, gives 3 VMs.
        VMs = new SharedGarbageCollectorVMInfo[r.readNodeStart(RESPONSE_SHAREDGC) - 9];
        // These reads must stay in this order and come before the VM entries, because the reader
        // consumes the response sequentially.
        poolSize = r.readLong();
        waterMark = r.readDouble();
        currentWaterLevel = r.readLong();
        forceQuota = r.readDouble();
        exceedCounter = r.readInt();
        percentageSharedClasses = r.readDouble();
        percentageCopyOnlySharedClosures = r.readDouble();
        missingContributions = r.readInt();
        phase = r.readInt();
        // Each SharedGarbageCollectorVMInfo consumes its own portion of the same reader, so the
        // loop leaves the reader positioned at the node end.
        for (int i = 0; i < VMs.length; i++)
            VMs[i] = new SharedGarbageCollectorVMInfo(r);
        r.readNodeEnd(RESPONSE_SHAREDGC);
    }

    /**
     * Retrieves the current shared garbage collector information from
     * the target SAP JVM.
     *
     * @return information about the target SAP JVM's shared garbage collector
     */
    public static SharedGarbageCollectorInfo get() {
        // Callers of this overload never see an IOException: the error is logged and an instance
        // with no VMs and zeroed fields is returned.
        try {
            return get(DiagProviderFactory.get());
        } catch (IOException ex) {
            Tracer monitorTracer = TracerFactory.getTracer(SharedGarbageCollectorInfo.class);
            monitorTracer.error("Received malformed shared garbage collector info: ", ex);
            return new SharedGarbageCollectorInfo();
        }
    }

    /**
     * Retrieves the current shared garbage collector information from the given diag provider.
     *
     * @param d               - the diag provider from which to retrieve information
     * about the shared garbage collector
     * @return information about the shared garbage collector
     * @throws IOException if the diag information could not be retrieved or read
     */
    public static SharedGarbageCollectorInfo get(DiagProvider d) throws IOException {
        byte[] diagRequest = getDiagRequest();
        byte[] diagResponse = d.getDiagnosticInfo(diagRequest);
        // A null response yields the same empty instance as a read failure in get(), not null.
        if (diagResponse != null)
            return new SharedGarbageCollectorInfo(new DiagBufReader(diagResponse));
        else
            return new SharedGarbageCollectorInfo();
    }

    /**
     * Returns information about all VMs participating in the sharing
     *
     * @return the list of SharedGarbageCollectorVMInfos
     */
    public SharedGarbageCollectorVMInfo[] getSharedGarbageCollectorVMInfo() {
        return VMs;
    }

    @Override
    public String toString() {
        // Fractions are printed as truncated whole percentages, so a waterMark of 0.755 prints
        // 75%. The water level is shown relative to poolSize: a level of 300 in a pool of 1000
        // prints 30%. The phase value indexes phaseNames.
        return "SharedGarbageCollectorInfo[poolSize=" + poolSize + ", waterMark=" + (int)(waterMark * 100) + "%" + ", currentWaterLevel=" + currentWaterLevel + "(" + (int)((double)currentWaterLevel / poolSize * 100) + "%)" + ", forceQuota=" + (int)(forceQuota * 100) + "%" + ", exceedCounter=" + exceedCounter + ", sharedClasses=" + (int)(percentageSharedClasses * 100) + "%" + ", copyOnlySharedClosures=" + (int)(percentageCopyOnlySharedClosures * 100) + "%" + ", forceQuota=" + (int)(forceQuota * 100) + "%" + ", missingContributions=" + missingContributions + ", phase=" + phaseNames[phase] + ", VMs=" + VMs.length + "]";
    }

    /**
     * Prints the summary line first, then one line per VM indented by two spaces.
     */
    public void dumpTo(PrintStream p) {
        p.println(this);
        for (int i = 0; i < VMs.length; i++) {
            p.println("  " + VMs[i]);
        }
    }
	
    /**
     * The request is a DIAGREQUEST node that carries only the name of the requested diag item.
     */
    static private byte[] getDiagRequest() {
        DiagBufWriter w = new DiagBufWriter();
        w.writeNodeStart(REQUEST_DIAGREQUEST);
        w.writeString(REQUEST_SHAREDGARBAGECOLLECTOR);
        w.writeNodeEnd(REQUEST_DIAGREQUEST);
        return w.close();
    }

    public long getPoolSize() {
        return poolSize;
    }

    public double getWaterMark() {
        return waterMark;
    }

    public long getCurrentWaterLevel() {
        return currentWaterLevel;
    }

    public double getForceQuota() {
        return forceQuota;
    }

    public int getExceedCounter() {
        return exceedCounter;
    }

    public double getPercentageSharedClasses() {
        return percentageSharedClasses;
    }

    public double getPercentageCopyOnlySharedClosures() {
        return percentageCopyOnlySharedClosures;
    }

    public int getMissingContributions() {
        return missingContributions;
    }

    public int getPhase() {
        return phase;
    }

    /**
     * These phase constants match the positions of the names in phaseNames, which toString uses to
     * print the phase.
     */
    public static final int INACTIVE = 0;
    public static final int CONTRIBUTING = 1;
    public static final int FORCING_CONTRIBUTION = 2;
    public static final int RECLAIMING = 3;

    /**
     * The order must stay aligned with the phase constants above, since a phase value is used
     * directly as the array index.
     */
    private static final String[] phaseNames = { "INACTIVE", "CONTRIBUTING", "FORCING_CONTRIBUTION", "RECLAIMING" };

    private long   poolSize;
    private double waterMark;
    private long   currentWaterLevel;
    private double forceQuota;
    private int    exceedCounter;
    private double percentageSharedClasses;
    private double percentageCopyOnlySharedClosures;
    private int    missingContributions;
    private int    phase;
    private SharedGarbageCollectorVMInfo[] VMs;

    static private final String REQUEST_DIAGREQUEST           = "DIAGREQUEST";
    static private final String REQUEST_SHAREDGARBAGECOLLECTOR= "sharedPool.GC";
    static private final String RESPONSE_SHAREDGC             = "SHAREDGC";
}
