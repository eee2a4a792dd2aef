package com.sap.vmc.core.monitor.vm;

/**
 * <p>
 * Title: GcStatistic.
 * </p>
 * <p>
 * Description: The garbage collection statistic interface.
 * <p> A GC statistic object records information (size & time) about the memory state during a GC.
 * <OL>
 * <LI> The system can cyclically collect information about the memory state before and
 * after garbage collection. To avoid a massive overhead, the system maintains only a limited number
 * of GC statistic objects (no history). The number is limited for the GC statistic class
 * in the documention.
 * <LI> The system can also collect reference statistics, which means that it records cyclically
 * information about the following remaining references for weak, soft, phantom and final references.
 * As above the system maintains only a limited number of GC statistic objects.</OL>
 */

public interface GcStatistic
{

    /** Constant for the reason attribute. This value is used when the GC was an allocation failure */
    public static final int GC_REASON_ALLOC_FAILURE = 1;
    /** Constant for the reason attribute. This value is used when the GC was an explicit GC. */
    public static final int GC_REASON_EXPLICIT_GC = 2;
    /** Constant for the reason attribute. This value is used when the GC was requested by a shared GC. */
    public static final int GC_REASON_REQUESTED_BY_SHARED_GC = 3;
    /** Constant for the reason attribute. This value is used when the GC was code cache full. */
    public static final int GC_REASON_LOCAL_CODECACHE_FULL = 5;
    /** Constant for the reason attribute. This value is used when the GC was class statistic dump. */
    public static final int GC_REASON_CLASS_STATISTIC_DUMP = 6;
    /** Constant for the reason attribute. This value is used when the GC was reference statistic dump. */
    public static final int GC_REASON_REFERENCE_DUMP = 7;

    /**
     * This value is outside the range of the positive reason constants above, so it cannot be
     * mistaken for a real GC reason.
     */
    public static final int GC_REASON_NOT_DETERMINABLE = -1;


    /**
     * Returns one of the GC_REASON_* constants, or GC_REASON_NOT_DETERMINABLE.
     */
    public int getReason();

    /**
     * This is the running number of this GC, which allows two statistic objects to be ordered.
     */
    public long getGcNr();

    public boolean isFullGc();

    /**
     * This counts full GCs, whereas isFullGc only tells whether this particular GC was a full one.
     */
    public int getNrOfFullGcs();

    /** Returns the bytes allocated in the old generation before the gc. */
    public long getBytesInOldGenBeforeGc();

    /**
     * Compare with getBytesInOldGenBeforeGc to see how much the old generation changed in this
     * cycle.
     */
    public long getBytesInOldGenAfterGc();

    /**
     * These young generation figures are used as an input to the promoted-bytes estimate.
     */
    public long getBytesInYoungGenBeforeGc();

    public long getBytesInYoungGenAfterGc();

    /**
     * The amount of bytes promoted into old generation in this gc cycle.
     *  This value is based on the difference between old generation new and old generation old + young generation old.
     *  There may be inaccuracies, because some parts of the system can allocate in old generation, without the garbage collector noticing it.
     */
    public long getBytesPromoted();

    /**
     * Total duration of this GC; the old and young generation durations below break it down.
     */
    public long getDuration();

    public long getDurationOldGen();

    public long getDurationYoungGen();

    public long getTimestamp();

    public long getClassBytesAfterGc();

    public long getClassBytesBeforeGc();

    /**
     * Page faults counted for this GC cycle.
     */
    public long getPageFaults();

    public long getCpuTime();

    public long getAllocationGoal();

    /** Returns the old generation size, committed by the operating system.
     *  If there is a question whether heap memory has been already released to the operation system or not; that means whether heap memory is "free" for other processes, then only the value of this method is important, and the others are not.
    The old generation size, committed by the operating system before the gc.
     */
    public long getCommittedMemoryInOldGenBeforeGc();

    /** The old generation size, committed by the operating system after the gc. */
    public long getCommittedMemoryInOldGenAfterGc();


    /**
     * Young generation size, with no before or after split.
     */
    public long getYoungGenSize();

    public long getOldGenSizeMax();

    /**
     * The reference counters are filled only when reference statistics are collected, as the type
     * comment explains.
     */
    public int getSoftRefsFound();

    public int getSoftRefsCleared();

    public int getSoftRefsNotCleared();

    public int getSoftRefsEnqueued();

    public int getSoftRefsAlreadyInQueue();

    public int getWeakRefsFound();

    public int getWeakRefsCleared();

    public int getWeakRefsEnqueued();

    public int getWeakRefsAlreadyInQueue();

    public int getPhantomRefsFound();

    public int getPhantomRefsEnqueued();

    public int getPhantomRefsAlreadyInQueue();

    public int getFinalRefsFound();

    public int getFinalRefsEnqueued();

    public int getFinalRefsAlreadyInQueue();

    public int getUnloadedClasses();

    public long getNrOfNonArrayClasses();

    public long getNrOfArrayClasses();

    /**
     * Bytes that could not be promoted into the old generation in this cycle.
     */
    public long getFailedBytesPromoted();

    /**
     * Tells whether this was a shared GC; see GC_REASON_REQUESTED_BY_SHARED_GC.
     */
    public boolean isSharedGc();

}
