/*
 * Reads shared closure event packets from every reader of a profiling session. It groups them by
 * closure name and then by a name-and-version string. It totals event counts and sizes per
 * version, per closure and for the whole trace. readAll builds the Closure and Version tree
 * holding raw Event lists; the private constructor then folds those lists into NumbersAndSizes
 * bottom-up, drops the lists, and sorts versions by number and closures by name. Evaluator passes
 * the result to ProfilingPersistentFactory, and evaluate is the public entry point.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.memory.event.SharedClosureEventPacket;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Class that represents the content of the shared closure trace in the Profiling Store.<br/>
 * The number and size of the shared closure events are calculated and
 * all events are linked to the corresponding closure and closure version.
 */
public class SharedClosureTraceEvaluation implements Serializable
{
	private static final long serialVersionUID = -14624769794197876L;

	/**
	 * Links one raw packet to the closure it belongs to and to the system info of the reader it
	 * came from; instances are built only by readAll.
	 */
	public static class Event implements Comparable<Event>, Serializable
	{
		private static final long serialVersionUID = 3166960416583193072L;

		public final SystemInfoPacket   vmInfo;
		public final Closure            closure;
		public final SharedClosureEventPacket event;

		private Event(SystemInfoPacket vmInfo, Closure closure, SharedClosureEventPacket event)
		{
			this.vmInfo   = vmInfo;
			this.closure  = closure;
			this.event    = event;
		}

		/**
		 * Ranks event types for compareTo: create sorts first, copy and map tie, and delete sorts
		 * last. Any other type throws IllegalArgumentException, so comparing an event of an
		 * unknown type fails.
		 */
		private static int getTypeOrder(int type)
		{
			switch (type)
			{
				case 594: // create
					return 1;
				case 595: // copy
					return 2;
				case 596: // map
					return 2;
				case 597: // delete
					return 4;
				default:
					throw new IllegalArgumentException();
			}
		}

		public int compareTo(Event e)
		{
			int diff = getTypeOrder(event.getType()) - getTypeOrder(e.event.getType());
			// Clamps the rank difference to -1, 0 or 1; for example, comparing a delete (4) with a
			// create (1) gives diff 3 and returns 1.
			return (diff < 0) ? -1 : ((diff > 0) ? 1 : 0);
		}
	}

	/**
	 * Counters per event kind plus summed packet sizes. The same type is used at version, closure
	 * and trace level, and the upper levels are filled by adding the lower ones field by field.
	 */
	public static class NumbersAndSizes implements Serializable
	{
		private static final long serialVersionUID = 4471982558088779918L;

		public long       nrCreated;
		public long       nrCopied;
		public long       nrMapped;
		public long       nrDeleted;
		public long       sizeCreated;
		public long       sizeCopied;
		public long       sizeMapped;
		public long       sizeDeleted;

		public NumbersAndSizes()
		{
			this.nrCreated   = 0;
			this.nrCopied    = 0;
			this.nrMapped    = 0;
			this.nrDeleted   = 0;
			this.sizeCreated = 0;
			this.sizeCopied  = 0;
			this.sizeMapped  = 0;
			this.sizeDeleted = 0;
		}

		/**
		 * Adds one event to the count and size of its kind; an unknown type throws
		 * IllegalArgumentException, which aborts construction of the whole evaluation.
		 */
		public void accumulate(Event event)
		{
			final SharedClosureEventPacket packet = event.event;
			switch (packet.getType())
			{
			case 594: // create
				++nrCreated;
				sizeCreated += packet.getSize();
				break;
			case 595: // copy
				++nrCopied;
				sizeCopied += packet.getSize();
				break;
			case 596: // map
				++nrMapped;
				sizeMapped += packet.getSize();
				break;
			case 597: // delete
				++nrDeleted;
				sizeDeleted += packet.getSize();
				break;
			default:
				throw new IllegalArgumentException();
			}
		}
	}

	/**
	 * One version of a closure. events holds raw events only while readAll runs and is set to null
	 * once the constructor has summed them, so code reading a finished evaluation must use
	 * numbersAndSizes instead.
	 */
	public static class Version implements Comparable<Version>, Serializable
	{
		private static final long serialVersionUID = -8053436253122686108L;

		public final Closure            closure;
		public final int                version;
		public       List<Event>        events;
		public final NumbersAndSizes    numbersAndSizes;

		public Version(Closure closure, int version)
		{
			this.closure    = closure;
			this.version    = version;
			this.events     = new ArrayList<Event>();
			this.numbersAndSizes = new NumbersAndSizes();
		}

		public int compareTo(Version v)
		{
			int diff = version - v.version;
			return (diff < 0) ? -1 : ((diff > 0) ? 1 : 0);
		}
	}

	public static class Closure implements Comparable<Closure>, Serializable
	{
		private static final long serialVersionUID = -8827896744405626473L;

		public final long           id;
		public final String         name;
		public final List<Version>  versions;
		/**
		 * Keyed by the packet's name-and-version string, not by the version number, so readAll can
		 * find an existing Version directly while versions keeps insertion order until it is
		 * sorted.
		 */
		public final HashMap<String, Version> versionMap;
		public final NumbersAndSizes  numbersAndSizes;

		public Closure(long id, String name)
		{
			this.id         = id;
			this.name       = name;
			this.versions   = new ArrayList<Version>();
			this.versionMap = new HashMap<String, Version>();
			this.numbersAndSizes = new NumbersAndSizes();
		}

		/**
		 * Orders by name; a null name sorts before any non-null name, two null names compare
		 * equal, and a null argument counts as having a null name.
		 */
		public int compareTo(Closure c)
		{
			if (this.name == null)
			{
				return ((c == null) || (c.name == null)) ? 0 : -1;
			}
			else
			{
				return ((c == null) || (c.name == null)) ? 1 : this.name.compareTo(c.name);
			}
		}
	}



	/**
	 * Numbers and sizes of the entire shared closure trace (all closures and all versions of all closures).
	 */
	public final NumbersAndSizes  numbersAndSizes;

	/**
	 * Complete list of shared closures found in the Profiling Store.
	 */
	public final List<Closure>    closures;

	/**
	 * Takes the list built by readAll and aggregates bottom-up: each version's events go into the
	 * version totals, each version total is added to its closure, and each closure total is added
	 * to the trace. For example, a version with one create of size 100 and one delete of size 40
	 * gets nrCreated 1, sizeCreated 100, nrDeleted 1 and sizeDeleted 40, and these numbers then
	 * appear in both its closure and the trace totals.
	 */
	private SharedClosureTraceEvaluation(List<Closure>    closures)
	{
		this.closures       = closures;

		// All versions of each shared closure have their own number and size of events as well as the closure as a whole.
		this.numbersAndSizes = new NumbersAndSizes();
		for (Closure closure : this.closures)
		{
			for (Version version : closure.versions)
			{
				for (Event event : version.events)
				{
					version.numbersAndSizes.accumulate(event);
				}
				// Free event storage
				version.events.clear();
				// Only the totals remain in the resulting object; after this line version.events
				// is null for every version.
				version.events = null;
				closure.numbersAndSizes.nrCreated   += version.numbersAndSizes.nrCreated;
				closure.numbersAndSizes.nrCopied    += version.numbersAndSizes.nrCopied;
				closure.numbersAndSizes.nrMapped    += version.numbersAndSizes.nrMapped;
				closure.numbersAndSizes.nrDeleted   += version.numbersAndSizes.nrDeleted;
				closure.numbersAndSizes.sizeCreated += version.numbersAndSizes.sizeCreated;
				closure.numbersAndSizes.sizeCopied  += version.numbersAndSizes.sizeCopied;
				closure.numbersAndSizes.sizeMapped  += version.numbersAndSizes.sizeMapped;
				closure.numbersAndSizes.sizeDeleted += version.numbersAndSizes.sizeDeleted;
			}
			numbersAndSizes.nrCreated   += closure.numbersAndSizes.nrCreated;
			numbersAndSizes.nrCopied    += closure.numbersAndSizes.nrCopied;
			numbersAndSizes.nrMapped    += closure.numbersAndSizes.nrMapped;
			numbersAndSizes.nrDeleted   += closure.numbersAndSizes.nrDeleted;
			numbersAndSizes.sizeCreated += closure.numbersAndSizes.sizeCreated;
			numbersAndSizes.sizeCopied  += closure.numbersAndSizes.sizeCopied;
			numbersAndSizes.sizeMapped  += closure.numbersAndSizes.sizeMapped;
			numbersAndSizes.sizeDeleted += closure.numbersAndSizes.sizeDeleted;
			// Sorting happens after summing, so it does not affect any totals; versions sort by
			// number here, and closures sort by name below.
			Collections.sort(closure.versions);
		}
		Collections.sort(this.closures);
	}

	//
	// Evaluator.
	// Reads a Profiling Store and calculates a SharedClosureTraceEvaluation.
	//

	private static class Evaluator extends ProfilingPersistentFactory<SharedClosureTraceEvaluation>
	{
		Evaluator(ProfilingSession session)
		{
			super(session, "SharedClosureTraceEvaluation.gen.dat");
		}

		@Override
		protected SharedClosureTraceEvaluation create() throws IOException
		{
			// The filter is set before the readers are fetched; readAll casts every packet to
			// SharedClosureEventPacket, so any other packet type reaching it would raise
			// ClassCastException.
			session.setEventFilter(EventFilter.Factory.sharedClosureTrace());
			ProfilingReader[] readers = session.getReaders();
			// The map and list are shared across all readers, so a closure name seen in several
			// readers becomes one Closure with merged versions.
			HashMap<String, Closure> closureMap = new HashMap<String, Closure>();
			List<Closure> closures = new ArrayList<Closure>();
			for (ProfilingReader reader : readers)
				readAll(reader, closureMap, closures);
			return new SharedClosureTraceEvaluation(closures);
		}
	}

	/**
	 * Entry point to get a SharedClosureTraceEvaluation out of the Profiling Store.
	 *
	 * @param session The profiling session.
	 * @return distilled information from a Shared Closure Trace (all closures, all versions of all closures). Recalculates results if session has been modified, returns old results if not.
	 * @throws IOException if I/O fails.
	 */
	public static SharedClosureTraceEvaluation evaluate(ProfilingSession session) throws IOException
	{
		return (new Evaluator(session)).get();
	}

	/**
	 * Appends one reader's packets until nextPacket returns null. A closure is looked up by name
	 * and created on first sight with that packet's id, so a later packet with the same name but a
	 * different id joins the existing closure. Each event records this reader's system info.
	 */
	private static void readAll(ProfilingReader reader, HashMap<String, Closure> closureMap, List<Closure> closures) throws IOException
	{
		SystemInfoPacket vmInfo = reader.getSystemInfo();
		ProfilingPacket p;
		while ((p = reader.nextPacket()) != null)
		{
			SharedClosureEventPacket packet = (SharedClosureEventPacket) p;
			String name = packet.getName();
			Closure closure = closureMap.get(name);
			if (closure == null)
			{
				closure = new Closure(packet.getId(), name);
				closures.add(closure);
				closureMap.put(name,  closure);
			}

			String nameAndVersion = packet.getNameAndVersion();
			Version version = closure.versionMap.get(nameAndVersion);
			if (version == null)
			{
				int number = packet.getVersion();
				version  = new Version (closure, number);
				closure.versions.add(version);
				closure.versionMap.put(nameAndVersion, version);
			}

			Event event = new Event(vmInfo, closure, packet);
			version.events.add(event);
		}
	}
}
