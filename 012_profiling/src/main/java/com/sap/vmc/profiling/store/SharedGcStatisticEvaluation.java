/*
 * Reads shared GC statistic packets from every reader of a profiling session, treats each packet
 * as one GC record with its own Numbers, and sums those records into trace-wide totals. readAll
 * creates an Event and a SharedGcWrapper for every packet, and the two point at each other. The
 * private constructor calls accumulate on each wrapper to copy the packet's fields into its
 * Numbers, adds them into the total, and sorts the wrappers by GC number. evaluate rereads all
 * readers on every call and keeps no stored result.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.memory.event.SharedGcStatisticEventPacket;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class that represents the content of the shared GC statistic in the Profiling Store.
 */
public class SharedGcStatisticEvaluation
{
	//
	// Data record.
	//

	public static class Numbers
	{
		/**
		 * Per GC this is 1 after accumulate, so in the trace-wide Numbers it counts the GCs.
		 */
		public int         sharedGcs;
		/**
		 * reason, gcNr and timestamp are filled only per GC. The constructor does not add them
		 * into the trace-wide Numbers, where they keep their defaults (null and 0).
		 */
		public String      reason;
		public long        gcNr;
		public long        timestamp;
		public long        totalDurationMillis;
		public long        duration;
		public long        cpuTime;
		public long        pageFaults;
		/**
		 * In the trace-wide Numbers the two water levels are plain sums over all GCs, not
		 * averages; divide by sharedGcs for a mean, e.g. levels 0.4 and 0.6 sum to 1.0 over 2 GCs,
		 * a mean of 0.5.
		 */
		public double      waterLevelBeforeGC;
		public double      waterLevelAfterGC;
		public int         exceedCounter;
		public long        bytesSharedClassesBeforeGC;
		public long        bytesSharedClassesAfterGC;
		public long        bytesSharedDataBeforeGC;
		public long        bytesSharedDataAfterGC;
		public long        nrOfSharedClassLoaders;
		public long        nrOfSharedClasses;
		public long        nrOfMappableSharedClosureVersions;
		public long        nrOfSharedInternedStrings;
		public long        nrOfSharedLocks;
		public long        reclaimedClassLoaders;
		public long        reclaimedClasses;
		public long        reclaimedMappableSharedClosureVersions;
		public long        reclaimedSharedInternedStrings;
		public long        reclaimedSharedLocks;
	}

	//
	// Event record.
	//

	public static class Event implements Comparable<Event>
	{
		/**
		 * Holds the raw packet together with its reader's system info and a back-link to the
		 * wrapper that was created for it.
		 */
		public final SystemInfoPacket         vmInfo;
		public final SharedGcWrapper          sharedGc;
		public final SharedGcStatisticEventPacket        event;

		private Event(SystemInfoPacket vmInfo, SharedGcWrapper sharedGc, SharedGcStatisticEventPacket event)
		{
			this.vmInfo   = vmInfo;
			this.sharedGc = sharedGc;
			this.event    = event;
		}

		public int compareTo(Event e)
		{
			// Orders by GC number, clamping the long difference to -1, 0 or 1; for example, GC 7
			// against GC 5 gives diff 2 and returns 1.
			long diff = this.event.getGcNr() - e.event.getGcNr();
			return (diff < 0L) ? -1 : ((diff > 0L) ? 1 : 0);
		}
	}

	//
	// Shared gc record and aggregated data about the gc.
	//

	public static class SharedGcWrapper implements Comparable<SharedGcWrapper>
	{
		public final Numbers     numbers;
		/**
		 * Not final, because readAll sets it right after construction. accumulate and printEvent
		 * dereference it, so a wrapper must have its event before either is called.
		 */
		public Event             event;

		public SharedGcWrapper()
		{
			this.numbers = new Numbers();
			this.event   = null;
		}

		/**
		 * Overwrites numbers from the packet rather than adding to them, so calling it twice
		 * yields the same values. Any packet type other than the shared GC statistic throws
		 * IllegalArgumentException.
		 */
		public void accumulate()
		{
			assert event != null;

			final SharedGcStatisticEventPacket packet = event.event;
			assert packet != null;
			switch (packet.getType())
			{
				case 589: // shared GC statistic
					numbers.sharedGcs = 1;
					numbers.reason = packet.getReasonAsString();
					numbers.gcNr = packet.getGcNr();
					numbers.timestamp = packet.getTimestamp();
					numbers.totalDurationMillis = packet.getTotalDurationMillis();
					numbers.duration = packet.getDuration();
					numbers.cpuTime = packet.getCpuTime();
					numbers.pageFaults = packet.getPageFaults();
					numbers.waterLevelBeforeGC = packet.getWaterLevelBeforeGC();
					numbers.waterLevelAfterGC = packet.getWaterLevelAfterGC();
					numbers.exceedCounter = packet.getExceedCounter();
					numbers.bytesSharedClassesBeforeGC = packet.getBytesSharedClassesBeforeGC();
					numbers.bytesSharedClassesAfterGC = packet.getBytesSharedClassesAfterGC();
					numbers.bytesSharedDataBeforeGC = packet.getBytesSharedDataBeforeGC();
					numbers.bytesSharedDataAfterGC = packet.getBytesSharedDataAfterGC();
					numbers.nrOfSharedClassLoaders = packet.getNrOfSharedClassLoaders();
					numbers.nrOfSharedClasses = packet.getNrOfSharedClasses();
					numbers.nrOfMappableSharedClosureVersions = packet.getNrOfMappableSharedClosureVersions();
					numbers.nrOfSharedInternedStrings = packet.getNrOfSharedInternedStrings();
					numbers.nrOfSharedLocks = packet.getNrOfSharedLocks();
					numbers.reclaimedClassLoaders = packet.getReclaimedClassLoaders();
					numbers.reclaimedClasses = packet.getReclaimedClasses();
					numbers.reclaimedMappableSharedClosureVersions = packet.getReclaimedMappableSharedClosureVersions();
					numbers.reclaimedSharedInternedStrings = packet.getReclaimedSharedInternedStrings();
					numbers.reclaimedSharedLocks = packet.getReclaimedSharedLocks();
					break;
				default:
					throw new IllegalArgumentException();
			}
		}

		public long getNr()
		{
			return numbers.gcNr;
		}

		/**
		 * Prints the underlying packet in the packet's own format; requires event to be set.
		 */
		public void printEvent(PrintStream out)
		{
			event.event.print(out);
		}

		public int compareTo(SharedGcWrapper sharedGc)
		{
			// numbers is final and set in the constructor, so these checks only matter for a null
			// argument, which sorts as GC number 0.
			long nr = (numbers == null) ? 0 : numbers.gcNr;
			long gcNr = (sharedGc == null) ? 0 : sharedGc.numbers.gcNr;
			return (nr < gcNr) ? -1 : ((nr == gcNr) ? 0 : 1);
		}
	}

	//
	// Fields of SharedGcStatisticEvaluation
	//

	public final Numbers                     numbers;
	public final List<Event>                 events;
	public final List<SharedGcWrapper>       sharedGcs;

	/**
	 * Each wrapper is accumulated here, so wrapper Numbers are all zero until this constructor has
	 * run; the totals are then summed field by field. For two GCs with durations 30 and 50,
	 * duration becomes 80 and sharedGcs 2.
	 */
	private SharedGcStatisticEvaluation(List<Event> events, List<SharedGcWrapper> sharedGcs)
	{
		this.events       = events;
		this.sharedGcs    = sharedGcs;
		this.numbers = new Numbers();
		for (SharedGcWrapper sharedGc : this.sharedGcs)
		{
			sharedGc.accumulate();
			this.numbers.sharedGcs                               += sharedGc.numbers.sharedGcs;
			this.numbers.totalDurationMillis                     += sharedGc.numbers.totalDurationMillis;
			this.numbers.duration                                += sharedGc.numbers.duration;
			this.numbers.cpuTime                                 += sharedGc.numbers.cpuTime;
			this.numbers.pageFaults                              += sharedGc.numbers.pageFaults;
			this.numbers.waterLevelBeforeGC                      += sharedGc.numbers.waterLevelBeforeGC;
			this.numbers.waterLevelAfterGC                       += sharedGc.numbers.waterLevelAfterGC;
			this.numbers.exceedCounter                           += sharedGc.numbers.exceedCounter;
			this.numbers.bytesSharedClassesBeforeGC              += sharedGc.numbers.bytesSharedClassesBeforeGC;
			this.numbers.bytesSharedClassesAfterGC               += sharedGc.numbers.bytesSharedClassesAfterGC;
			this.numbers.bytesSharedDataBeforeGC                 += sharedGc.numbers.bytesSharedDataBeforeGC;
			this.numbers.bytesSharedDataAfterGC                  += sharedGc.numbers.bytesSharedDataAfterGC;
			this.numbers.nrOfSharedClassLoaders                  += sharedGc.numbers.nrOfSharedClassLoaders;
			this.numbers.nrOfSharedClasses                       += sharedGc.numbers.nrOfSharedClasses;
			this.numbers.nrOfMappableSharedClosureVersions       += sharedGc.numbers.nrOfMappableSharedClosureVersions;
			this.numbers.nrOfSharedInternedStrings               += sharedGc.numbers.nrOfSharedInternedStrings;
			this.numbers.nrOfSharedLocks                         += sharedGc.numbers.nrOfSharedLocks;
			this.numbers.reclaimedClassLoaders                   += sharedGc.numbers.reclaimedClassLoaders;
			this.numbers.reclaimedClasses                        += sharedGc.numbers.reclaimedClasses;
			this.numbers.reclaimedMappableSharedClosureVersions  += sharedGc.numbers.reclaimedMappableSharedClosureVersions;
			this.numbers.reclaimedSharedInternedStrings          += sharedGc.numbers.reclaimedSharedInternedStrings;
			this.numbers.reclaimedSharedLocks                    += sharedGc.numbers.reclaimedSharedLocks;
		}
		// Only the wrapper list is sorted, by GC number; events keeps the order in which the
		// readers delivered packets.
		Collections.sort(this.sharedGcs);
	}

	//
	// Reads a Profiling Store and calculates a SharedGcStatisticEvaluation.
	//

	/**
	 * Entry point to get a SharedGcStatisticEvaluation out of the Profiling Store.
	 *
	 * @param session The profiling session.
	 * @return data about all shared GCs.
	 * @throws IOException if I/O fails.
	 */
	public static SharedGcStatisticEvaluation evaluate(ProfilingSession session) throws IOException
	{
		// The filter is set before the readers are fetched; readAll casts every packet to
		// SharedGcStatisticEventPacket, so any other packet type reaching it would raise
		// ClassCastException.
		session.setEventFilter(EventFilter.Factory.sharedGcStatistic());
		
		ProfilingReader[] readers = session.getReaders();
		List<Event> events = new ArrayList<Event>();
		List<SharedGcWrapper> sharedGcs = new ArrayList<SharedGcWrapper>();
		for (ProfilingReader reader : readers)
			readAll(reader, events, sharedGcs);
		return new SharedGcStatisticEvaluation(events, sharedGcs);
	}

	/**
	 * Adds one wrapper and one event per packet with no merging, so GCs with the same number from
	 * different readers stay separate entries. events and sharedGcs therefore grow in step and
	 * always have equal length.
	 */
	private static void readAll(ProfilingReader reader, List<Event> events, List<SharedGcWrapper> sharedGcs) throws IOException
	{
		SystemInfoPacket vmInfo = reader.getSystemInfo();
		ProfilingPacket p;
		while ((p = reader.nextPacket()) != null)
		{
			SharedGcStatisticEventPacket packet = (SharedGcStatisticEventPacket) p;
			SharedGcWrapper sharedGc = new SharedGcWrapper();
			sharedGcs.add(sharedGc);

			Event event = new Event(vmInfo, sharedGc, packet);
			sharedGc.event  = event;
			events.add(event);
		}
	}
}
