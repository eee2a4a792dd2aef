package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;

import java.io.PrintStream;
import java.util.Date;

/**
 * Base for packets that carry one garbage collection's statistics. The constructor decodes a fixed
 * binary layout straight from the converter, so subclasses must pass a converter positioned at the
 * first field.
 */
abstract class GcStatisticPacket extends ProfilingPacket {

	/**
	 * allocation failed; no memory left either in new or old generation.
	 */
	public static final int TYPE_ALLOCATION_FAILURE = 1;
	
	/**
	 * explicit GC call from the java program (e.g. System.gc).
	 */
	public static final int TYPE_EXPLICIT_GC = 2;
	
	/**
	 * GC requested by a shared GC.
	 */
	public static final int TYPE_REQUESTED_BY_SHARED_GC = 3;
	
	/**
	 * explicit shared GC.
	 */
	public static final int TYPE_EXPLICIT_SHARED_GC = 4;
	
	/**
	 * GC triggered by a full local code cache.
	 */
	public static final int TYPE_LOCAL_CODECACHE_FULL = 5;

	/**
	 * A dump of the internal class statistics has been triggered.
	 */
	public static final int TYPE_CLASS_STATISTIC_DUMP = 6;

	/**
	 * A reference trace dump has been triggered.
	 */
	public static final int TYPE_REFERENCE_DUMP = 7;

	/**
	 * A gc statistic dump has been triggered.
	 */
	public static final int TYPE_GC_STATISTIC_DUMP = 8;

    /**
     * All fields are final and set once in the constructor, which makes a packet immutable after
     * decoding.
     */
    private final boolean fullGc;
    private final boolean sharedGc;
    /**
     * Holds one of the TYPE_* codes; any other value is kept as read and shown as "unknown
     * reason".
     */
    private final byte reason;
    private final long gcNr;
    private final long timestamp;
    private final long duration;
    private final long cpuTime;
    private final long pageFaults;
    private final long allocationGoal;
	
    // Information about the young generation.
    private final long durationYoungGen;
    private final long youngGenSize;
    private final long bytesInYoungGenBeforeGc;
    private final long bytesInYoungGenAfterGc;
    private final long bytesPromoted;
    private final long bytesPromotionFailed;
    private final long oldGenSizeMax;
    
    // Information about the old generation.
    private final long bytesInOldGenBeforeGc;
    private final long bytesInOldGenAfterGc;
    private final long committedMemoryInOldGenBeforeGc;
    private final long committedMemoryInOldGenAfterGc;
    private final int nrOfFullGcs;
    private final long durationOldGen;
    
    // Informations about classes
    private final long nrOfNonArrayClasses;
    private final long nrOfArrayClasses;
    private final int unloadedClasses;
    private final long classBytesBeforeGc;
    private final long classBytesAfterGc;
    
    // References cleared during gc
    private final int softRefsFound;
    private final int softRefsCleared;
    private final int softRefsNotCleared;
    private final int softRefsEnqueued;
    private final int softRefsAlreadyInQueue;
    
    private final int weakRefsFound;
    private final int weakRefsDead;
    private final int weakRefsEnqueued;
    private final int weakRefsAlreadyInQueue;
    
    private final int phantomRefsFound;
    private final int phantomRefsEnqueued;
    private final int phantomRefsAlreadyInQueue;

    private final int finalRefsFound;
    private final int finalRefsEnqueued;
    private final int finalRefsAlreadyInQueue;
    
	/**
	 * Reads the fields in exactly the order the producer writes them. Inserting, removing or
	 * resizing any read shifts every later field and corrupts the rest of the packet.
	 */
	protected GcStatisticPacket(ByteConverter converter) {
        // Flags are one byte each, and any nonzero byte counts as true.
        fullGc = (converter.readInt8() != 0);
        sharedGc = (converter.readInt8() != 0);
        reason = converter.readInt8();
        
        // From here on, 64-bit values follow, with a few 32-bit counts mixed in. The width of each
        // read must match the wire format, not the Java field type.
        gcNr = converter.readInt64();
        timestamp = converter.readInt64();
        duration = converter.readInt64();
        cpuTime = converter.readInt64();
        pageFaults = converter.readInt64();
        allocationGoal = converter.readInt64();
        durationYoungGen = converter.readInt64();
        youngGenSize = converter.readInt64();
        bytesInYoungGenBeforeGc = converter.readInt64();
        bytesInYoungGenAfterGc = converter.readInt64();
        bytesPromoted = converter.readInt64();
        bytesPromotionFailed = converter.readInt64();
        oldGenSizeMax = converter.readInt64();
        bytesInOldGenBeforeGc = converter.readInt64();
        bytesInOldGenAfterGc = converter.readInt64();
        committedMemoryInOldGenBeforeGc = converter.readInt64();
        committedMemoryInOldGenAfterGc = converter.readInt64();
        // Only a 32-bit count sits between the old-generation 64-bit values.
        nrOfFullGcs = converter.readInt32();
        durationOldGen = converter.readInt64();

        // Informations about classes
        nrOfNonArrayClasses = converter.readInt64();
        nrOfArrayClasses = converter.readInt64();
        // The unloaded class count is 32 bits wide, unlike the class counts before it.
        unloadedClasses = converter.readInt32();
        classBytesBeforeGc = converter.readInt64();
        classBytesAfterGc = converter.readInt64();
        
        // References cleared during gc
        softRefsFound = converter.readInt32();
        softRefsCleared = converter.readInt32();
        softRefsNotCleared = converter.readInt32();
        softRefsEnqueued = converter.readInt32();
        softRefsAlreadyInQueue = converter.readInt32();
        weakRefsFound = converter.readInt32();
        weakRefsDead = converter.readInt32();
        weakRefsEnqueued = converter.readInt32();
        weakRefsAlreadyInQueue = converter.readInt32();
        phantomRefsFound = converter.readInt32();
        phantomRefsEnqueued = converter.readInt32();
        phantomRefsAlreadyInQueue = converter.readInt32();
        finalRefsFound = converter.readInt32();
        finalRefsEnqueued = converter.readInt32();
        finalRefsAlreadyInQueue = converter.readInt32();
	}
	
    /**
     * Get the allocation goal of this gc.
     */
	public long getAllocationGoal() {
        return allocationGoal;
    }

	/**
     * Get the number of bytes in the old generation which remained after the gc.
     */
    public long getBytesInOldGenAfterGc() {
        return bytesInOldGenAfterGc;
    }

    /**
     * Get the number of bytes in the old generation which were in use before the gc.
     */
    public long getBytesInOldGenBeforeGc() {
        return bytesInOldGenBeforeGc;
    }

    /**
     * Get the number of bytes in the young generation which remained after the gc.
     */
    public long getBytesInYoungGenAfterGc() {
        return bytesInYoungGenAfterGc;
    }

    /**
     * Get the number of bytes in the young generation which were in use before the gc.
     */
    public long getBytesInYoungGenBeforeGc() {
        return bytesInYoungGenBeforeGc;
    }

    /**
     * Get the number of promoted bytes into the old generation during this gc.
     */
    public long getBytesPromoted() {
        return bytesPromoted;
    }

    /**
     * Get the number of bytes whose promotion into the old generation failed during this gc.
     */
    public long getBytesPromotionFailed() {
        return bytesPromotionFailed;
    }

    /**
     * Get the number of bytes for class meta data which were in use after the gc.
     */
    public long getClassBytesAfterGc() {
        return classBytesAfterGc;
    }

    /**
     * Get the number of bytes for class meta data which were in use before the gc.
     */
    public long getClassBytesBeforeGc() {
        return classBytesBeforeGc;
    }

    /**
     * Get the committed memory of the old generation after the gc.
     */
    public long getCommittedMemoryInOldGenAfterGc() {
        return committedMemoryInOldGenAfterGc;
    }

    /**
     * Get the committed memory of the old generation before the gc.
     */
    public long getCommittedMemoryInOldGenBeforeGc() {
        return committedMemoryInOldGenBeforeGc;
    }

    /**
     * Get the cpu time of this gc (microseconds).
     */
    public long getCpuTime() {
        return cpuTime;
    }

    /**
     * Get the time elapsed between the beginning and end of this gc (microseconds).
     */
    public long getDuration() {
        return duration;
    }

    /**
     * Get the duration of scavening the old generation (microseconds).
     */
    public long getDurationOldGen() {
        return durationOldGen;
    }

    /**
     * Get the duration of scavening the young generation (microseconds).
     */
    public long getDurationYoungGen() {
        return durationYoungGen;
    }

    /**
     * Get the amount of finalizer references which were already in the queue before this gc.
     */
    public int getFinalRefsAlreadyInQueue() {
        return finalRefsAlreadyInQueue;
    }

    /**
     * Get the amount of finalizer references which could be added to the queue during this gc.
     */
    public int getFinalRefsEnqueued() {
        return finalRefsEnqueued;
    }

    /**
     * Get the amount of finalizer references which were found during this gc.
     */
    public int getFinalRefsFound() {
        return finalRefsFound;
    }

    /**
     * Is the gc also scavening the old generation.
     */
    public boolean isFullGc() {
        return fullGc;
    }

    /**
     * Get the gc number.
     */
    public long getGcNr() {
        return gcNr;
    }

    /**
     * Get the number of array classes after this gc.
     */
    public long getNrOfArrayClasses() {
        return nrOfArrayClasses;
    }

    /**
     * Get the number of ordinary classes after this gc.
     */
    public long getNrOfNonArrayClasses() {
        return nrOfNonArrayClasses;
    }

    /**
     * Get the number of full gcs.
     */
    public int getNrOfFullGcs() {
        return nrOfFullGcs;
    }

    /**
     * Get the maximum size of the old generation.
     */
    public long getOldGenSizeMax() {
        return oldGenSizeMax;
    }

    /**
     * Get the number of page faults which occurred during this gc.
     */
    public long getPageFaults() {
        return pageFaults;
    }

    /**
     * Get the amount of phantom references which were already in the queue before this gc.
     */
    public int getPhantomRefsAlreadyInQueue() {
        return phantomRefsAlreadyInQueue;
    }

    /**
     * Get the amount of phantom references which could be added to the queue during this gc.
     */
    public int getPhantomRefsEnqueued() {
        return phantomRefsEnqueued;
    }

    /**
     * Get the amount of phantom references which were found during this gc.
     */
    public int getPhantomRefsFound() {
        return phantomRefsFound;
    }

    /**
     * Returns the raw reason code; getReasonAsString maps it to text.
     */
    public byte getReason() {
        return reason;
    }

	/**
     * @return true, if this is a shared garbage collection.
     */
    public boolean isSharedGc() {
        return sharedGc;
    }

	/**
     * Get the amount of soft references which were already in the queue before this gc.
     */
    public int getSoftRefsAlreadyInQueue() {
        return softRefsAlreadyInQueue;
    }

    /**
     * Get the amount of soft references which were cleared during this gc.
     */
    public int getSoftRefsCleared() {
        return softRefsCleared;
    }

    /**
     * Get the amount of soft references which could be added to the queue during this gc.
     */
    public int getSoftRefsEnqueued() {
        return softRefsEnqueued;
    }

    /**
     * Get the amount of soft references which were found during this gc.
     */
    public int getSoftRefsFound() {
        return softRefsFound;
    }

    /**
     * Get the amount of soft references which were not cleared during this gc.
     */
    public int getSoftRefsNotCleared() {
        return softRefsNotCleared;
    }

    /**
     * Get the timestamp of this gc (milliseconds, UNIX time like).
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Get the amount of unloaded classes during this gc.
     */
    public int getUnloadedClasses() {
        return unloadedClasses;
    }

    /**
     * Get the amount of weak references which were already in the queue before this gc.
     */
    public int getWeakRefsAlreadyInQueue() {
        return weakRefsAlreadyInQueue;
    }

    /**
     * Get the amount of weak references which were dead during this gc.
     */
    public int getWeakRefsDead() {
        return weakRefsDead;
    }

    /**
     * Get the amount of weak references which could be added to the queue during this gc.
     */
    public int getWeakRefsEnqueued() {
        return weakRefsEnqueued;
    }

    /**
     * Get the amount of weak references which were found during this gc.
     */
    public int getWeakRefsFound() {
        return weakRefsFound;
    }

    /**
     * Get the size of the young generation.
     */
    public long getYoungGenSize() {
        return youngGenSize;
    }

    /**
     * Dumps every field on its own line. The last line uses print without a newline, so the caller
     * decides what follows.
     */
    @Override
	public void print(final PrintStream printStream) {
    	printStream.println("Gc Statistic:");
    	printStream.println("fullGc                          : " + fullGc);
    	printStream.println("sharedGc                        : " + sharedGc);
    	printStream.println("reason                          : " + getReasonAsString());
    	printStream.println("gcNr                            : " + gcNr);
    	// The timestamp is treated as milliseconds since the epoch, as java.util.Date expects.
    	printStream.println("timestamp                       : " + new Date(timestamp));
    	// Durations and CPU time are printed with a microsecond unit. Sizes and counts get no
    	// unit.
    	printStream.println("duration                        : " + duration + " usec");
    	printStream.println("cpuTime                         : " + cpuTime + " usec");
    	printStream.println("pageFaults                      : " + pageFaults);
    	printStream.println("allocationGoal                  : " + allocationGoal);
    	printStream.println("durationYoungGen                : " + durationYoungGen + " usec");
    	printStream.println("youngGenSize                    : " + youngGenSize);
    	printStream.println("bytesInYoungGenBeforeGc         : " + bytesInYoungGenBeforeGc);
    	printStream.println("bytesInYoungGenAfterGc          : " + bytesInYoungGenAfterGc);
    	printStream.println("bytesPromoted                   : " + bytesPromoted);
    	printStream.println("bytesPromotionFailed            : " + bytesPromotionFailed);
    	printStream.println("oldGenSizeMax                   : " + oldGenSizeMax);
    	printStream.println("bytesInOldGenBeforeGc           : " + bytesInOldGenBeforeGc);
    	printStream.println("bytesInOldGenAfterGc            : " + bytesInOldGenAfterGc);
    	printStream.println("committedMemoryInOldGenBeforeGc : " + committedMemoryInOldGenBeforeGc);
    	printStream.println("committedMemoryInOldGenAfterGc  : " + committedMemoryInOldGenAfterGc);
    	printStream.println("nrOfFullGcs                     : " + nrOfFullGcs);
    	printStream.println("durationOldGen                  : " + durationOldGen + " usec");
    	printStream.println("nrOfNonArrayClasses             : " + nrOfNonArrayClasses);
    	printStream.println("nrOfArrayClasses                : " + nrOfArrayClasses);
    	printStream.println("unloadedClasses                 : " + unloadedClasses);
    	printStream.println("classBytesBeforeGc              : " + classBytesBeforeGc);
    	printStream.println("classBytesAfterGc               : " + classBytesAfterGc);
    	printStream.println("softRefsFound                   : " + softRefsFound);
    	printStream.println("softRefsCleared                 : " + softRefsCleared);
    	printStream.println("softRefsNotCleared              : " + softRefsNotCleared);
    	printStream.println("softRefsEnqueued                : " + softRefsEnqueued);
    	printStream.println("softRefsAlreadyInQueue          : " + softRefsAlreadyInQueue);
    	printStream.println("weakRefsFound                   : " + weakRefsFound);
    	printStream.println("weakRefsDead                    : " + weakRefsDead);
    	printStream.println("weakRefsEnqueued                : " + weakRefsEnqueued);
    	printStream.println("weakRefsAlreadyInQueue          : " + weakRefsAlreadyInQueue);
    	printStream.println("phantomRefsFound                : " + phantomRefsFound);
    	printStream.println("phantomRefsEnqueued             : " + phantomRefsEnqueued);
    	printStream.println("phantomRefsAlreadyInQueue       : " + phantomRefsAlreadyInQueue);
    	printStream.println("finalRefsFound                  : " + finalRefsFound);
    	printStream.println("finalRefsEnqueued               : " + finalRefsEnqueued);
    	printStream.print("finalRefsAlreadyInQueue         : " + finalRefsAlreadyInQueue);
	}
	
	/**
     * @return the GC reason as a descriptive string.
     */
    public String getReasonAsString() {
        // Switching on a byte works because the int constants 1 to 8 fit in a byte. A new code
        // above 127 could never match, since the reason is read as a signed byte.
        switch (reason) {
        case TYPE_ALLOCATION_FAILURE:
            return "allocation failed";
        case TYPE_EXPLICIT_GC:
            return "explicit GC";
        case TYPE_REQUESTED_BY_SHARED_GC:
            return "requested by shared GC";
        case TYPE_EXPLICIT_SHARED_GC:
            return "explicit shared GC";
        case TYPE_LOCAL_CODECACHE_FULL:
            return "local code cache full";
        case TYPE_CLASS_STATISTIC_DUMP:
            return "class statistic dumped";
        case TYPE_REFERENCE_DUMP:
            return "reference trace dumped";
        case TYPE_GC_STATISTIC_DUMP:
            return "gc statistic dump";
        default:
            return "unknown reason";
        }
    }
}
