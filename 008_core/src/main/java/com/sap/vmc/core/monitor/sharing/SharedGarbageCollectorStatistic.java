package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;

/**
 * Information about the latest garbage collection in shared pool
 * of a Java virtual machine.
 */
public class SharedGarbageCollectorStatistic {
    /**
     * Reason codes as read from the first field of each record; they also index reasonString in
     * reasonToString.
     */
    public static final int SHARED_GC_REASON_UNKNOWN        = 0;
    public static final int SHARED_GC_REASON_QUOTA          = 1;
    public static final int SHARED_GC_REASON_WATERMARK      = 2;
    public static final int SHARED_GC_REASON_SHARED_DATA    = 3; // for additional allocations of shared data
    public static final int SHARED_GC_REASON_ALLOC_FAILURE  = 4;
    public static final int SHARED_GC_REASON_EXPLICIT_GC    = 5;
    public static final int SHARED_GC_REASON_STATISTIC_DUMP = 6;
    
    /**
     * Indexed by reason code; a code at or past the array length prints as "<unknown: n>" instead.
     */
    private static final String[] reasonString = {
        "unknown", "shared force quota", "shared watermark", "shared data", "allocation failure", "explicit", "statistic dump"
    };

    /**
     * The event that triggered the garbage collection. Can be one of
     * <ul>
     *   <li><code>SHARED_GC_REASON_UNKNOWN</code> (for internal use only)
     *   <li><code>SHARED_GC_REASON_QUOTA</code>
     *   <li><code>SHARED_GC_REASON_WATERMARK</code>
     *   <li><code>SHARED_GC_REASON_SHARED_DATA</code> (for internal use only)
     *   <li><code>SHARED_GC_REASON_ALLOC_FAILURE</code>
     *   <li><code>SHARED_GC_REASON_EXPLICIT_GC</code>
     *   <li><code>SHARED_GC_REASON_STATISTIC_DUMP</code>
     * </ul>
     */
    private int reason;

    /**
     * The garbage collector's concurrent run number to match the
     * shared garbage collector run.
     */
    private long gcNr;

    /**
     * Absolute time (milliseconds since January 1, 1970 in UTC) when
     * this garbage collection cycle completed.
     */
    private long timestamp;

    /**
     * Elapsed time in milliseconds from starting the garbage collection
     * cycle until it completed.
     */
    private long totalDurationMillis;
    
    /**
     * Wall clock time (in microseconds) for the entire garbage
     * collection cycle.
     */
    private long duration;
    
    /**
     * CPU time (in microseconds) for the entire garbage collection cycle.
     */
    private long cpuTime;
    
    /**
     * Number of page faults reported for the garbage collection cycle.
     */
    private long pageFaults;

    /**
     * % of quota or maximum size as percentage, at the start of the
     * garbage collection cycle.<p>
     * Represented as decimal number.<br>
     * 0.3 means 30%, 1 means 100%, and so on.
     */
    private double waterLevelBeforeGC;
    
    /**
     * % of quota or maximum size as percentage, at the end of the
     * garbage collection cycle.<p>
     * Represented as decimal number.<br>
     * 0.3 means 30%, 1 means 100%, and so on.
     */
    private double waterLevelAfterGC;

    /**
     * Counts how far the used memory exceeded the configured limits.
     * A value above 0 means low memory, a value above 1 means
     * critically low memory.
     */
    private long exceedCounter;
    
    /**
     * The number of bytes in the shared classes section, at the start
     * of the garbage collection cycle.
     */
    private long bytesSharedClassesBeforeGC;
    
    /**
     * The number of bytes in the shared classes section, at the end
     * of the garbage collection cycle.
     */
    private long bytesSharedClassesAfterGC;
    
    /**
     * The number of bytes in the shared data section, at the start
     * of the garbage collection cycle.
     */
    private long bytesSharedDataBeforeGC;
    
    /**
     * The number of bytes in the shared data section, at the end
     * of the garbage collection cycle.
     */
    private long bytesSharedDataAfterGC;
    
    /**
     * The number of sharing domains in the shared pool.
     */
    private long nrOfSharedClassLoaders;
    
    /**
     * The number of shared classes in the shared pool.
     */
    private long nrOfSharedClasses;
    
    /**
     * The number of shared method closures in the shared pool.
     */
    private long nrOfMappableSharedClosureVersions;
    
    /**
     * The number of shared strings in the shared pool.
     */
    private long nrOfSharedInternedStrings;
    
    /**
     * The number of shared locks in the shared pool.
     */
    private long nrOfSharedLocks;
    
    /**
     * The number of sharing domains in the shared pool that have been
     * reclaimed during the last garbage collection cycle.
     */
    private long reclaimedClassLoaders;
    
    /**
     * The number of shared classes in the shared pool that have been
     * reclaimed during the last garbage collection cycle.
     */
    private long reclaimedClasses;
    
    /**
     * The number of shared method closures in the shared pool that
     * have been reclaimed during the last garbage collection cycle.
     */
    private long reclaimedMappableSharedClosureVersions;
    
    /**
     * The number of shared strings in the shared pool that have been
     * reclaimed during the last garbage collection cycle.
     */
    private long reclaimedSharedInternedStrings;
    
    /**
     * The number of shared locks in the shared pool that have been
     * reclaimed during the last garbage collection cycle.
     */
    private long reclaimedSharedLocks;
    

    /**
     * Gets all currently accessible shared garbage collector statistics.
     *
     * @param minGcNr return only statistics records with a higher
     *        garbage collection number.
     *
     * @return the garbage collector statistics if available, otherwise
     *         an empty array
     */
    public static SharedGarbageCollectorStatistic[] get(long minGcNr) {
        // Any IOException from the default provider or from parsing is logged and turned into an
        // empty array, so callers of this overload never see an exception.
        try {
            return get(DiagProviderFactory.get(), minGcNr);
        }
        catch (IOException ex) {
            // The tracer is looked up only on the error path, so a successful call never touches
            // the tracer factory.
            Tracer tracer = TracerFactory.getTracer(SharedGarbageCollectorStatistic.class);
            tracer.error("Received malformed shared garbage collector statistic: ", ex);
            return new SharedGarbageCollectorStatistic[0];
        }
    }

    /**
     * Same as get(long) but with an explicit provider, and parse errors propagate as IOException.
     * A null reply from the provider gives an empty array, not null.
     */
    public static SharedGarbageCollectorStatistic[] get(DiagProvider diagProvider, long gcNr) throws IOException {
        // The requested number goes into the request; which records come back is up to the
        // provider.
        byte[] rawStatistic = diagProvider.getDiagnosticInfo(getDiagRequest(gcNr));
        if (rawStatistic != null) {
            return readStatisticRecords(new DiagBufReader(rawStatistic));
        }
        else return new SharedGarbageCollectorStatistic[0];
    }

    /**
     * Reads one RECORD node. The field order must match the order the provider writes, field for
     * field and type for type (one int, two doubles, the rest longs). Any reordering or type
     * change shifts every later field.
     */
    private SharedGarbageCollectorStatistic(DiagBufReader in) throws IOException {
        in.readNodeStart("RECORD");
        reason                                  = in.readInt();
        gcNr                                    = in.readLong();
        timestamp                               = in.readLong();
        totalDurationMillis                     = in.readLong();
        duration                                = in.readLong();
        cpuTime                                 = in.readLong();
        pageFaults                              = in.readLong();
        waterLevelBeforeGC                      = in.readDouble();
        waterLevelAfterGC                       = in.readDouble();
        exceedCounter                           = in.readLong();
        bytesSharedClassesBeforeGC              = in.readLong();
        bytesSharedClassesAfterGC               = in.readLong();
        bytesSharedDataBeforeGC                 = in.readLong();
        bytesSharedDataAfterGC                  = in.readLong();
		nrOfSharedClassLoaders                  = in.readLong();
        nrOfSharedClasses                       = in.readLong();
        nrOfMappableSharedClosureVersions       = in.readLong();
        nrOfSharedInternedStrings               = in.readLong();
        nrOfSharedLocks                         = in.readLong();
        reclaimedClassLoaders                   = in.readLong();
        reclaimedClasses                        = in.readLong();
        reclaimedMappableSharedClosureVersions  = in.readLong();
        reclaimedSharedInternedStrings          = in.readLong();
        reclaimedSharedLocks                    = in.readLong();
        // Checks that the record closes where expected, so a record with extra or missing fields
        // fails here instead of silently misreading the next one.
        in.readNodeEnd("RECORD");
    }

    /**
     * The SHAREDGCSTATISTIC node start yields the record count, which sizes the array. A count of
     * 0 gives an empty array and reads no records.
     */
    private static SharedGarbageCollectorStatistic[] readStatisticRecords(DiagBufReader in) throws IOException {
        SharedGarbageCollectorStatistic[] statistic = new SharedGarbageCollectorStatistic[in.readNodeStart("SHAREDGCSTATISTIC")];
        for (int i = 0; i < statistic.length; i++) {
            statistic[i] = new SharedGarbageCollectorStatistic(in);
        }
        // Reading the closing tag after the loop checks that the count matched the records
        // actually sent.
        in.readNodeEnd("SHAREDGCSTATISTIC");
        return statistic;
    }

    /**
     * Before/after pairs print as "before/after". For the counts, the second value is derived as
     * total minus reclaimed. Example: 120 classes with 20 reclaimed prints "120/100". Water levels
     * print as truncated percent, so 0.678 shows as 67%.
     */
    public String toString() {
        return "SharedGarbageCollectorStatistic["
                                    + "reason = " + reasonToString(reason)
                                    + ", gcNr=" + gcNr                                              
                                    + ", timestamp=" + new java.util.Date(timestamp).toString()
                                    + ", totalDuration=" + totalDurationMillis + "ms"
                                    + ", duration=" + duration + "us"
                                    + ", cpuTime=" + cpuTime + "us"
                                    + ", pageFaults=" + pageFaults
                                    + ", waterLevelBeforeGC=" + ((int) (waterLevelBeforeGC * 100)) + "%"
                                    + ", waterLevelAfterGC=" + ((int) (waterLevelAfterGC * 100)) + "%"
                                    + ", exceedCounter=" + exceedCounter
                                    + ", bytesSharedClasses=" + bytesSharedClassesBeforeGC + "/" + bytesSharedClassesAfterGC
                                    + ", bytesSharedData=" + bytesSharedDataBeforeGC + "/" + bytesSharedDataAfterGC
                                    + ", nrOfSharedClassLoaders=" + nrOfSharedClassLoaders + "/" + (nrOfSharedClassLoaders - reclaimedClassLoaders)
                                    + ", nrOfSharedClasses=" + nrOfSharedClasses + "/" + (nrOfSharedClasses - reclaimedClasses)
                                    + ", nrOfMappableSharedClosureVersions=" + nrOfMappableSharedClosureVersions + "/" + (nrOfMappableSharedClosureVersions - reclaimedMappableSharedClosureVersions)
                                    + ", nrOfSharedInternedStrings=" + nrOfSharedInternedStrings + "/" + (nrOfSharedInternedStrings - reclaimedSharedInternedStrings)
                                    + ", nrOfSharedLocks=" + nrOfSharedLocks + "/" + (nrOfSharedLocks - reclaimedSharedLocks) + "]";
    }

    
    /**
     * For debug purposes.
     */
    public void dumpTo(PrintStream p) {
        p.println(this);
    }


    /**
     * Builds the request: a DIAGREQUEST node holding the request key and the GC number. The
     * provider reads these fields in this order.
     */
    private static byte[] getDiagRequest(long gcNr) {
        DiagBufWriter out = new DiagBufWriter();
        out.writeNodeStart("DIAGREQUEST");
        out.writeString("sharedPool.GC.statistic");     // request key
        out.writeLong(gcNr);
        out.writeNodeEnd("DIAGREQUEST");
        return out.close();
    }


	public int getReason() {
		return reason;
	}

    /**
     * Bounds-checks the code so values outside the table never index past reasonString.
     */
    public String reasonToString(int reason) {
        if (reason >= SHARED_GC_REASON_UNKNOWN && reason < reasonString.length)
            return reasonString[reason];
        else
            return "<unknown: " + reason + ">";
    }


	public long getGcNr() {
		return gcNr;
	}

	/**
	 * Returns a new Date on every call, so callers cannot change the stored timestamp through it.
	 */
	public Date getTimestamp() {
		return new Date(timestamp);
	}

	public long getTotalDurationMillis() {
		return totalDurationMillis;
	}

	public long getDuration() {
		return duration;
	}

	public long getCpuTime() {
		return cpuTime;
	}

	public long getPageFaults() {
		return pageFaults;
	}

	public double getWaterLevelBeforeGC() {
		return waterLevelBeforeGC;
	}

	public double getWaterLevelAfterGC() {
		return waterLevelAfterGC;
	}

	public long getExceedCounter() {
		return exceedCounter;
	}
    
    /**
     * Low memory means the exceed counter is at least 1.
     */
    public boolean hasLowMemory() {
    	return exceedCounter > 0;
    }
    
    /**
     * Critically low means the exceed counter is at least 2, so every critically low result is
     * also low.
     */
    public boolean hasCriticallyLowMemory() {
    	return exceedCounter > 1;
    }

	public long getBytesSharedClassesBeforeGC() {
		return bytesSharedClassesBeforeGC;
	}

	public long getBytesSharedClassesAfterGC() {
		return bytesSharedClassesAfterGC;
	}

	public long getBytesSharedDataBeforeGC() {
		return bytesSharedDataBeforeGC;
	}

	public long getBytesSharedDataAfterGC() {
		return bytesSharedDataAfterGC;
	}

	public long getNrOfSharedClassLoaders() {
		return nrOfSharedClassLoaders;
	}

	public long getNrOfSharedClasses() {
		return nrOfSharedClasses;
	}

	public long getNrOfMappableSharedClosureVersions() {
		return nrOfMappableSharedClosureVersions;
	}

	public long getNrOfSharedInternedStrings() {
		return nrOfSharedInternedStrings;
	}

	public long getNrOfSharedLocks() {
		return nrOfSharedLocks;
	}

	public long getReclaimedClassLoaders() {
		return reclaimedClassLoaders;
	}

	public long getReclaimedClasses() {
		return reclaimedClasses;
	}

	public long getReclaimedMappableSharedClosureVersions() {
		return reclaimedMappableSharedClosureVersions;
	}

	public long getReclaimedSharedInternedStrings() {
		return reclaimedSharedInternedStrings;
	}

	public long getReclaimedSharedLocks() {
		return reclaimedSharedLocks;
	}
}
