package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;

import java.io.PrintStream;
import java.util.Date;

/**
 * Contains the statistical information about a shared GC that happened in the
 * VM.
 */
abstract class SharedGcStatisticPacket extends ProfilingPacket {

	/**
	 * These codes are the values the constructor reads into reason; getReasonAsString maps each
	 * one to text, and any other value, 0 included, falls to "unknown reason".
	 */
	public static final int TYPE_REASON_UNKNOWN = 0;
	public static final int TYPE_QUOTA_EXCEEDED = 1;
	public static final int TYPE_WATERMARK_EXCEEDED = 2;
	public static final int TYPE_SHARED_DATA_EXCEEDED = 3;
	public static final int TYPE_ALLOCATION_FAILURE = 4;
	public static final int TYPE_EXPLICIT_SHARED_GC = 5;
	public static final int TYPE_SHARED_GC_STATISTIC_DUMP = 6;

	/**
	 * Fields are read in wire order from the converter, so reordering, adding or removing a read
	 * shifts every later field; the layout must change together with the writer.
	 */
	protected SharedGcStatisticPacket(ByteConverter byteConverter) {
		// Read as a single signed byte, so the reason codes must fit within 0..127 to compare
		// equal to the TYPE_ constants.
		reason = byteConverter.readInt8();
		gcNr = byteConverter.readInt64();
		timestamp = byteConverter.readInt64();
		totalDurationMillis = byteConverter.readInt64();
		duration = byteConverter.readInt64();
		cpuTime = byteConverter.readInt64();
		pageFaults = byteConverter.readInt64();
		// The raw value is in hundredths of a percent, so dividing by 100.0 gives percent; for
		// example 7350 becomes 73.5. The floating divisor keeps the fraction.
		waterLevelBeforeGC = byteConverter.readInt64() / 100.0;
		waterLevelAfterGC = byteConverter.readInt64() / 100.0;
		// This is the only 32-bit count in the packet; reading it as 64-bit would misalign every
		// later field.
		exceedCounter = byteConverter.readInt32();
		bytesSharedClassesBeforeGC = byteConverter.readInt64();
		bytesSharedClassesAfterGC = byteConverter.readInt64();
		bytesSharedDataBeforeGC = byteConverter.readInt64();
		bytesSharedDataAfterGC = byteConverter.readInt64();
		nrOfSharedClassLoaders = byteConverter.readInt64();
		nrOfSharedClasses = byteConverter.readInt64();
		nrOfMappableSharedClosureVersions = byteConverter.readInt64();
		nrOfSharedInternedStrings = byteConverter.readInt64();
		nrOfSharedLocks = byteConverter.readInt64();
		reclaimedClassLoaders = byteConverter.readInt64();
		reclaimedClasses = byteConverter.readInt64();
		reclaimedMappableSharedClosureVersions = byteConverter.readInt64();
		reclaimedSharedInternedStrings = byteConverter.readInt64();
		reclaimedSharedLocks = byteConverter.readInt64();
	}

	/**
	 * Gets the CPU time spent during the reclaiming phase of the shared GC.
	 * 
	 * @return Time in microseconds.
	 */
	public long getCpuTime() {
		return cpuTime;
	}

	/**
	 * Gets the duration of the reclaiming phase.
	 * 
	 * @return Duration in microseconds.
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * Returns the GC count of the GC for which this statistic was created.
	 * 
	 * @return GC number.
	 */
	public long getGcNr() {
		return gcNr;
	}

	/**
	 * Gets the page faults during the reclaiming phase of the shared GC.
	 * 
	 * @return Number of page faults.
	 */
	public long getPageFaults() {
		return pageFaults;
	}

	/**
	 * Gets the reason the shared GC was triggered.
	 * 
	 * Call {@link #getReasonAsString()} to get a string representation.
	 * 
	 * @return One of the defined TYPE_xxx constants.
	 * @see #getReasonAsString()
	 */
	public byte getReason() {
		return reason;
	}

	/**
	 * Gets the reason the shared GC was triggered as a string.
	 * 
	 * Call {@link #getReason()} to get a value that is suitable for i18n.
	 * 
	 * @return The reason as a string
	 * @see #getReason()
	 */
	public String getReasonAsString() {
		// The byte is widened to int for the switch, so only the non-negative codes 1..6 can match
		// a case.
		switch (reason) {
			case TYPE_QUOTA_EXCEEDED:
				return "shared force quota exceeded";
			case TYPE_WATERMARK_EXCEEDED:
				return "shared watermark exceeded";
			case TYPE_SHARED_DATA_EXCEEDED:
				return "shared data watermark exceeded";
			case TYPE_ALLOCATION_FAILURE:
				return "shared allocation failed";
			case TYPE_EXPLICIT_SHARED_GC:
				return "explicit shared GC";
			case TYPE_SHARED_GC_STATISTIC_DUMP:
				return "shared GC statistic dump";
			default:
				return "unknown reason";
		}
	}

	/**
	 * Gets the timestamp of the shared GC.
	 * 
	 * @return Milliseconds since 1970.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * Gets the number of bytes of shared class data after the GC.
	 * 
	 * @return Number of bytes.
	 */
	public long getBytesSharedClassesAfterGC() {
		return bytesSharedClassesAfterGC;
	}

	/**
	 * Gets the number of bytes of shared class data before the GC.
	 * 
	 * @return Number of bytes.
	 */
	public long getBytesSharedClassesBeforeGC() {
		return bytesSharedClassesBeforeGC;
	}

	/**
	 * Gets the number of bytes of shared data (excluding class data) after the
	 * GC.
	 * 
	 * @return Number of bytes.
	 */
	public long getBytesSharedDataAfterGC() {
		return bytesSharedDataAfterGC;
	}

	/**
	 * Gets the number of bytes of shared data (excluding class data) before the
	 * GC.
	 * 
	 * @return Number of bytes.
	 */
	public long getBytesSharedDataBeforeGC() {
		return bytesSharedDataBeforeGC;
	}

	/**
	 * Gets the number of garbage collection cycles hitting the shared water
	 * mark.
	 * 
	 * @return Number of GCs.
	 */
	public int getExceedCounter() {
		return exceedCounter;
	}

	/**
	 * Gets the number of mappable shared closure versions.
	 * 
	 * @return Counted closure version objects.
	 */
	public long getNrOfMappableSharedClosureVersions() {
		return nrOfMappableSharedClosureVersions;
	}

	/**
	 * Gets the number of shared classes.
	 * 
	 * @return Counted class objects.
	 */
	public long getNrOfSharedClasses() {
		return nrOfSharedClasses;
	}

	/**
	 * Gets the number of shared class loaders.
	 * 
	 * @return Counted class loaders.
	 */
	public long getNrOfSharedClassLoaders() {
		return nrOfSharedClassLoaders;
	}

	/**
	 * Gets the number of shared interned strings.
	 * 
	 * @return Counted interned string objects.
	 */
	public long getNrOfSharedInternedStrings() {
		return nrOfSharedInternedStrings;
	}

	/**
	 * Gets the number of shared locks.
	 * 
	 * @return Counted locks.
	 */
	public long getNrOfSharedLocks() {
		return nrOfSharedLocks;
	}

	/**
	 * Gets the number of shared classes that have been reclaimed.
	 * 
	 * @return Reclaimed class objects.
	 */
	public long getReclaimedClasses() {
		return reclaimedClasses;
	}

	/**
	 * Gets the number of shared class loaders that have been reclaimed.
	 * 
	 * @return Reclaimed class loaders.
	 */
	public long getReclaimedClassLoaders() {
		return reclaimedClassLoaders;
	}

	/**
	 * Gets the number of mappable shared closure versions that have been
	 * reclaimed.
	 * 
	 * @return Reclaimed closure version objects.
	 */
	public long getReclaimedMappableSharedClosureVersions() {
		return reclaimedMappableSharedClosureVersions;
	}

	/**
	 * Gets the number of shared interned strings that have been reclaimed.
	 * 
	 * @return Reclaimed interned string objects.
	 */
	public long getReclaimedSharedInternedStrings() {
		return reclaimedSharedInternedStrings;
	}

	/**
	 * Gets the number of shared locks that have been reclaimed.
	 * 
	 * @return Reclaimed locks.
	 */
	public long getReclaimedSharedLocks() {
		return reclaimedSharedLocks;
	}

	/**
	 * Gets the total duration of the shared GC.
	 * 
	 * @return Duration in milliseconds.
	 */
	public long getTotalDurationMillis() {
		return totalDurationMillis;
	}

	/**
	 * Gets the water level of the shared classes pool after the GC in percent.
	 * 
	 * @return Shared classes pool size in percent.
	 */
	public double getWaterLevelAfterGC() {
		return waterLevelAfterGC;
	}

	/**
	 * Gets the water level of the shared classes pool before the GC in percent.
	 * 
	 * @return Shared classes pool size in percent.
	 */
	public double getWaterLevelBeforeGC() {
		return waterLevelBeforeGC;
	}

	/**
	 * Durations print in their own units: the total in milliseconds, the reclaiming phase in
	 * microseconds.
	 */
	@Override
	public void print(PrintStream stream) {
		stream.println("Shared GC Statistic:");
		stream.println("Reason                                  : " //$NON-NLS-1$
				+ getReasonAsString());
		stream.println("GC nr                                   : " + gcNr); //$NON-NLS-1$
		// The timestamp is taken as milliseconds since 1970 and printed in the default time zone
		// through Date.toString.
		stream.println("Started at                              : " //$NON-NLS-1$
				+ new Date(timestamp));
		stream.println("Total duration of shared GC             : " //$NON-NLS-1$
				+ totalDurationMillis + " msec"); //$NON-NLS-1$
		stream.println("Duration of reclaiming phase            : " + duration //$NON-NLS-1$
				+ " usec"); //$NON-NLS-1$
		stream.println("CPU time of reclaiming phase            : " + cpuTime //$NON-NLS-1$
				+ " usec"); //$NON-NLS-1$
		stream.println("Page faults during reclaiming phase     : " + pageFaults); //$NON-NLS-1$
		stream.println("Water level before GC                   : " //$NON-NLS-1$
				+ waterLevelBeforeGC + "% of pool size"); //$NON-NLS-1$
		stream.println("Water level after GC                    : " //$NON-NLS-1$
				+ waterLevelAfterGC + "% of pool size"); //$NON-NLS-1$
		stream.println("GC cycles hitting the shared water mark : " //$NON-NLS-1$
				+ exceedCounter);
		// The reclaimed total is class bytes plus data bytes freed. For example, classes going
		// from 1000 to 600 and data from 500 to 450 gives 400 + 50 = 450. A pool that grew makes
		// its part negative.
		stream.println("Total space reclaimed                   : " //$NON-NLS-1$
				+ ((bytesSharedClassesBeforeGC - bytesSharedClassesAfterGC) + (bytesSharedDataBeforeGC - bytesSharedDataAfterGC)) + " bytes"); //$NON-NLS-1$
		stream.println("Shared classes before GC                : " //$NON-NLS-1$
				+ bytesSharedClassesBeforeGC + " bytes"); //$NON-NLS-1$
		stream.println("Shared classes after GC                 : " //$NON-NLS-1$
				+ bytesSharedClassesAfterGC + " bytes"); //$NON-NLS-1$
		stream.println("Shared data before GC                   : " //$NON-NLS-1$
				+ bytesSharedDataBeforeGC + " bytes"); //$NON-NLS-1$
		stream.println("Shared data after GC                    : " //$NON-NLS-1$
				+ bytesSharedDataAfterGC + " bytes"); //$NON-NLS-1$
		stream.println("Reclaimed shared class loaders          : " //$NON-NLS-1$
				+ reclaimedClassLoaders + " of " + nrOfSharedClassLoaders); //$NON-NLS-1$
		stream.println("Reclaimed shared classes                : " //$NON-NLS-1$
				+ reclaimedClasses + " of " + nrOfSharedClasses); //$NON-NLS-1$
		stream.println("Reclaimed shared closure versions       : " //$NON-NLS-1$
				+ reclaimedMappableSharedClosureVersions + " of " //$NON-NLS-1$
				+ nrOfMappableSharedClosureVersions);
		stream.println("Reclaimed shared interned strings       : " //$NON-NLS-1$
				+ reclaimedSharedInternedStrings + " of " //$NON-NLS-1$
				+ nrOfSharedInternedStrings);
		stream.println("Reclaimed shared locks                  : " //$NON-NLS-1$
				+ reclaimedSharedLocks + " of " + nrOfSharedLocks); //$NON-NLS-1$
	}

	private final byte reason;
	private final long gcNr;
	private final long timestamp;
	private final long totalDurationMillis;
	private final long duration;
	private final long cpuTime;
	private final long pageFaults;
	private final double waterLevelBeforeGC;
	private final double waterLevelAfterGC;
	private final int exceedCounter;
	private final long bytesSharedClassesBeforeGC;
	private final long bytesSharedClassesAfterGC;
	private final long bytesSharedDataBeforeGC;
	private final long bytesSharedDataAfterGC;
	private final long nrOfSharedClassLoaders;
	private final long nrOfSharedClasses;
	private final long nrOfMappableSharedClosureVersions;
	private final long nrOfSharedInternedStrings;
	private final long nrOfSharedLocks;
	private final long reclaimedClassLoaders;
	private final long reclaimedClasses;
	private final long reclaimedMappableSharedClosureVersions;
	private final long reclaimedSharedInternedStrings;
	private final long reclaimedSharedLocks;
}
