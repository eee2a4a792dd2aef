/*
 * Turns sampled call stacks into per-method profiles for each VM, with caller and callee edges
 * between methods. Evaluator passes every reader's time samples through one Sampler, which keeps
 * hash-table counters per method and per call edge. After each reader, retrieve() converts the
 * counters into MethodInfo objects and clears them, so the next VM starts empty. iterateForCalls
 * separately replays one reader lazily and yields only samples whose stack contains a given call.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.MethodObject;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.StackTraceIterator;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.method.event.TimeSampleEventPacket;
import com.sap.vmc.profiling.statistic.StatisticLong;
import com.sap.vmc.profiling.util.HashTable;
import com.sap.vmc.profiling.util.HashTableEntry;
import com.sap.vmc.profiling.util.SortCriteria;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class TimeSamplingTraceEvaluation implements Serializable {

	private static final long serialVersionUID = 5001809837068989575L;
	
	
	
	public final List<Vm> vms;
	
	
	
	/**
	 * Accumulated across every VM of the session, not per VM.
	 */
	public final StatisticLong misses;
	
	
	
	private TimeSamplingTraceEvaluation() {
		this.vms = new ArrayList<Vm>();
		this.misses = new StatisticLong();
	}

	

	public static TimeSamplingTraceEvaluation evaluate(ProfilingSession session) throws IOException {
		return new Evaluator(session).get();
	}
	
	
	
	/**
	 * The filter is applied to the reader right away, not when iteration starts. hasNext() looks
	 * ahead and buffers one matching event in nextEvent, which next() hands out before searching
	 * again. An IOException ends the iteration as if the reader were exhausted.
	 */
	public static Iterator<TimeSampleEventPacket> iterateForCalls(
			final ProfilingReader reader, final MethodObject caller, final MethodObject callee
	) throws IOException {
		reader.setEventFilter(EventFilter.Factory.none().add(571));
		
		return new Iterator<TimeSampleEventPacket>() {

			private TimeSampleEventPacket nextEvent;

			
			
			public boolean hasNext() {
				if (nextEvent != null) {
					return true;
				}
				TimeSampleEventPacket e = findNext();
				if (e != null) {
					nextEvent = e;
					return true;
				}
				return false;
			}

			
			
			public TimeSampleEventPacket next() {
				TimeSampleEventPacket e = nextEvent;
				if (e != null) {
					nextEvent = null;
				}
				else {
					e = findNext();
					if (e == null) {
						throw new NoSuchElementException();
					}
				}
				return e;
			}

			
			
			public void remove() {
				throw new UnsupportedOperationException();
			}

			
			
			private TimeSampleEventPacket findNext() {
				try {
					for (;;) {
						
						ProfilingPacket p;
						if ((p = reader.nextPacket()) == null) return null;
						
						
						TimeSampleEventPacket event = (TimeSampleEventPacket) p;
						if (event.getStackTrace().findCall(caller, callee) >= 0) {
							return event;
						}
					}
				}
				catch (IOException exc) { return null; }
			}
			
		};
	}
	
	
	
	/**
	 * Truncated share per ten thousand; for example, 2 of 8 gives 2500.
	 */
	private static short getP4(int a, int b) {
		assert a >= 0 && b > 0 && a <= b;
		return (short) (a * 10000L / b);
	}
	
	
	
	/**
	 * self counts samples with the method on top, and cumulative counts samples containing it at
	 * least once. total counts every occurrence, including recursive ones. callers and callees
	 * first count distinct edges, then serve as write positions in Sampler.retrieve().
	 */
	private static class MethodCounter extends HashTableEntry {
		
		private static final long serialVersionUID = -4946996729890989066L;
		
		
		
		MethodObject method;
		
		
		
		int self;
		
		
		
		int cumulative;
		
		
		
		int total;
		
		
		
		int callers;
		
		
		
		int callees;
		
		
		
		/**
		 * Set once the method has been counted in the current sample, so recursion adds to
		 * cumulative only once. Sampler.handle clears it after each sample.
		 */
		boolean hit;
		
		
		
		MethodInfo info;
		
		
		
		MethodCounter() {}
		
		
		
		MethodCounter(MethodObject method) {
			this.method = method;
		}
		
		
		
		@Override
		public int hashCode() {
			long id = method.getId();
			return (int) (id & 0xFFFFFFFF) ^ (int) (id >> 32); 
		}
		
		
		
		@Override
		public boolean equals(Object other) {
			// Compares MethodObject references, so two method objects count separately even when
			// their ids match.
			if (other instanceof MethodCounter) {
				MethodCounter counter = (MethodCounter) other;
				
				
				return method == counter.method;
			}
			else {
				return false;
			}
		}
		
		
		
		void incTop() {
			++self;
			++cumulative;
			++total;
			hit = true;
		}
		
		
		
		void incNoTop() {
			if (!hit) {
				++cumulative;
				hit = true;
			}
			++total;
		}
		
		
		
		/**
		 * Example with 100 samples, self 5, cumulative 20 and total 25: selfP4 500, cumulativeP4
		 * 2000, relativeP4 2000. The edge arrays are only sized here; retrieve() fills them.
		 */
		MethodInfo makeInfo(int id, int samples) {
			assert info == null;
			info = new MethodInfo(
					id, method, getP4(self, samples), getP4(cumulative, samples), getP4(self, total),
					new MethodInfoWithCount[callers], new MethodInfoWithCount[callees]
			);
			return info;
		}
		
	}
	
	
	
	/**
	 * One edge between adjacent frames, with the outer frame as caller, plus how often it was
	 * seen. Both counters are compared by identity.
	 */
	private static class MethodCall extends HashTableEntry {
		
		private static final long serialVersionUID = -4982257691963540289L;
		
		
		
		MethodCounter caller;
		
		
		
		MethodCounter callee;
		
		
		
		int count;
		
		
		
		MethodCall() {}
		
		
		
		MethodCall(MethodCounter caller, MethodCounter callee) {
			this.caller = caller;
			this.callee = callee;
		}
		
		
		
		@Override
		public int hashCode() {
			return caller.hashCode() ^ callee.hashCode();
		}
		
		
		
		@Override
		public boolean equals(Object other) {
			if (other instanceof MethodCall) {
				MethodCall call = (MethodCall) other;
				return (caller == call.caller) && (callee == call.callee);
			}
			else {
				return false;
			}
		}
		
	}
	
	
	
	private static class Sampler {
		
		
		
		private final HashTable<MethodCounter> counters;
		
		
		
		private final HashTable<MethodCall> calls;
		
		
		
		private final HashTable<MethodCounter>.Iterator counterIterator;
		
		
		
		private final HashTable<MethodCall>.Iterator callIterator;
		
		
		
		private int samples;
		
		
		
		private final StatisticLong misses;
		
		
		
		/**
		 * Reusable lookup key whose method is overwritten before each get; only newly built
		 * counters are put into the table.
		 */
		private final MethodCounter searchCounter;
		
		
		
		private final MethodCall searchCall;
		
		
		
		Sampler(StatisticLong misses) {
			this.counters = new HashTable<MethodCounter>();
			this.calls = new HashTable<MethodCall>();
			this.counterIterator = this.counters.iterator();
			this.callIterator = this.calls.iterator();
			this.misses = misses;
			this.searchCounter = new MethodCounter();
			this.searchCall = new MethodCall();
		}
		
		
		
		/**
		 * The top frame gets incTop, and every further frame toward the callers gets incNoTop.
		 * Each adjacent pair records an edge, whose first sighting bumps the caller's
		 * distinct-callee count and the callee's distinct-caller count. hit is then cleared on all
		 * counters. samples rises even for an invalid stack, so such samples still lower every
		 * share.
		 */
		void handle(TimeSampleEventPacket event) {
			
			
			int n = event.getNrOfRequestedSamples();
			// A packet requesting n samples adds n - 1 misses, or zero when n is below 1; n = 3
			// adds 2.
			this.misses.accumulate(n < 1 ? 0L : n - 1);
			
			
			StackTraceIterator it = event.getStackTrace().iterator();
			if (it.isValid()) {
				MethodCounter counter = getCounter(it.getMethod());
				counter.incTop();
				while (it.prev()) {
					MethodCounter lastCounter = counter;
					counter = getCounter(it.getMethod());
					counter.incNoTop();
					MethodCall call = getCall(counter, lastCounter);
					if (call.count == 0) {
						counter.callees++;
						lastCounter.callers++;
					}
					call.count++;
				}
				this.counterIterator.reset();
				while (this.counterIterator.hasNext()) {
					this.counterIterator.next().hit = false;
				}
			}
			
			this.samples++;
		}
		
		
		
		/**
		 * Ids follow table iteration order and serve as indexes into Vm.methodIndex. callers and
		 * callees are zeroed after sizing, so the edge loop can reuse them as write positions; it
		 * fills exactly every slot. Edge shares use the other end's total: a call seen 2 times
		 * into a callee with total 8 gives that callee's caller entry 2500. Clearing at the end
		 * readies the sampler for the next VM.
		 */
		MethodInfo[] retrieve() {
			MethodInfo[] methodInfos = new MethodInfo[this.counters.size()];
			
			this.counterIterator.reset();
			for (int i = 0; this.counterIterator.hasNext(); ++i) {
				MethodCounter counter = this.counterIterator.next();
				methodInfos[i] = counter.makeInfo(i, this.samples);
				counter.callers = 0;
				counter.callees = 0;
			}
			
			this.callIterator.reset();
			while (this.callIterator.hasNext()) {
				MethodCall call = this.callIterator.next();
				
				MethodCounter caller = call.caller;
				MethodCounter callee = call.callee;
				MethodInfo callerInfo = caller.info;
				MethodInfo calleeInfo = callee.info;
				
				short callerCount = getP4(call.count, callee.total);
				short calleeCount = getP4(call.count, caller.total);
				
				callerInfo.callees[caller.callees++] = new MethodInfoWithCount(calleeInfo, calleeCount);
				calleeInfo.callers[callee.callers++] = new MethodInfoWithCount(callerInfo, callerCount);
			}
			
			this.counters.clear();
			this.calls.clear();
			this.samples = 0;
			
			return methodInfos;
		}
		
		
		
		int getSampleCount() {
			return this.samples;
		}
		
		
		
		private MethodCounter getCounter(MethodObject method) {
			this.searchCounter.method = method;
			MethodCounter counter = this.counters.get(this.searchCounter);
			if (counter == null) {
				counter = new MethodCounter(method);
				this.counters.put(counter);
			}
			return counter;
		}
		
		
		
		private MethodCall getCall(MethodCounter caller, MethodCounter callee) {
			this.searchCall.caller = caller;
			this.searchCall.callee = callee;
			MethodCall call = this.calls.get(this.searchCall);
			if (call == null) {
				call = new MethodCall(caller, callee);
				this.calls.put(call);
			}
			return call;
		}
		
	}
	
	
	
	private static class Evaluator extends ProfilingPersistentFactory<TimeSamplingTraceEvaluation> {

		Evaluator(ProfilingSession session) {
			super(session, "TimeSamplingTraceEvaluation.gen.dat");
		}
		
		
		
		@Override
		protected TimeSamplingTraceEvaluation create() throws IOException {
			session.setEventFilter(EventFilter.Factory.none().add(571));
			ProfilingReader[] readers = session.getReaders();
			
			TimeSamplingTraceEvaluation evaluation = new TimeSamplingTraceEvaluation();
			// The same sampler serves all readers, relying on retrieve() to empty it between VMs.
			Sampler sampler = new Sampler(evaluation.misses);
			for (ProfilingReader reader : readers) {
				ProfilingPacket p;
				while ((p = reader.nextPacket()) != null) {
					sampler.handle((TimeSampleEventPacket) p);
				}
				// getSampleCount() is evaluated before retrieve(), which resets the count to zero;
				// swapping the arguments would record 0.
				Vm vm = new Vm(reader.getSystemInfo(), sampler.getSampleCount(), sampler.retrieve());
				evaluation.vms.add(vm);
			}
			
			return evaluation;
		}
		
	}
	
	
	
	public static class Vm implements Serializable {
		
		private static final long serialVersionUID = 1384694507581494939L;
		
		
		
		public final SystemInfoPacket vmInfo;
		
		
		
		public final int samples;
		
		
		
		public final MethodInfo[] methodInfos;
		
		
		
		/**
		 * A copy kept in id order, so sort() can reorder methodInfos while getMethodInfo(id) still
		 * finds entries by the ids from Sampler.retrieve().
		 */
		private final MethodInfo[] methodIndex;
		
		
		
		public Vm(SystemInfoPacket vmInfo, int samples, MethodInfo[] methodInfos) {
			this.vmInfo = vmInfo;
			this.samples = samples;
			this.methodInfos = methodInfos;
			this.methodIndex = methodInfos.clone();
		}
		
		
		
		public void sort(MethodInfo.Sort criteria) {
			Arrays.sort(this.methodInfos, criteria);
		}
		
		
		
		public MethodInfo getMethodInfo(int id) {
			return this.methodIndex[id];
		}
		
	}
	
	
	
	public static class MethodInfo implements Serializable {
		
		private static final long serialVersionUID = 336150720999947749L;
		
		
		
		public final int id;
		
		
		
		public final MethodObject method;
		
		
		
		/**
		 * selfP4 and cumulativeP4 are per ten thousand of the VM's samples; relativeP4 divides
		 * self by all occurrences of the method.
		 */
		public final short selfP4;
		
		
		
		public final short cumulativeP4;
		
		
		
		public final short relativeP4;
		
		
		
		public final MethodInfoWithCount[] callers;
		
		
		
		public final MethodInfoWithCount[] callees;
		
		
		
		public MethodInfo(int id, MethodObject method, short selfP4, short cumulativeP4, short relativeP4, 
				MethodInfoWithCount[] callers, MethodInfoWithCount[] callees) {
			this.id = id;
			this.method = method;
			this.selfP4 = selfP4;
			this.cumulativeP4 = cumulativeP4;
			this.relativeP4 = relativeP4;
			this.callers = callers;
			this.callees = callees;
		}
		
		
		
		public void sortCallers(MethodInfoWithCount.Sort criteria) {
			Arrays.sort(this.callers, criteria);
		}
		
		
		
		public void sortCallees(MethodInfoWithCount.Sort criteria) {
			Arrays.sort(this.callees, criteria);
		}
		
		
		
		public static class Sort extends SortCriteria<MethodInfo> {
			
			
			
			public static final int CLASS_NAME = 1;
			
			
			
			public static final int METHOD_NAME = 2;
			
			
			
			public static final int SELF_TIME = 3;
			
			
			
			public static final int CUMULATIVE_TIME = 4;
			
			
			
			public static final int RELATIVE_TIME = 5;
			
			
			
			public static final int CALLERS_COUNT = 6;
			
			
			
			public static final int CALLEES_COUNT = 7;

			
			
			public Sort() {
				super(CALLEES_COUNT);
			}
			
			
			
			@Override
			protected int compare(MethodInfo info1, MethodInfo info2, int criterium) {
				switch (criterium) {
				case CLASS_NAME:
					return info1.method.getMethodClass().compareTo(info2.method.getMethodClass());
				case METHOD_NAME:
					return info1.method.getName().compareTo(info2.method.getName());
				case SELF_TIME:
					return info1.selfP4 - info2.selfP4;
				case CUMULATIVE_TIME:
					return info1.cumulativeP4 - info2.cumulativeP4;
				case RELATIVE_TIME:
					return info1.relativeP4 - info2.relativeP4;
				case CALLERS_COUNT:
					return info1.callers.length - info2.callers.length;
				case CALLEES_COUNT:
					return info1.callees.length - info2.callees.length;
				default:
					return 0;
				}
			}
			
		}
		
	}
	
	
	
	public static class MethodInfoWithCount implements Serializable {
		
		private static final long serialVersionUID = -557400520969925485L;
		
		
		
		public final MethodInfo info;
		
		
		
		/**
		 * For a caller entry, this is the share of the callee's occurrences reached through that
		 * call; for a callee entry, it is the share of the caller's occurrences.
		 */
		public final short countP4;
		
		
		
		public MethodInfoWithCount(MethodInfo info, short countP4) {
			this.info = info;
			this.countP4 = countP4;
		}
		
		
		
		public static class Sort extends SortCriteria<MethodInfoWithCount> {
			
			
			
			public static final int CLASS_NAME = 1;
			
			
			
			public static final int METHOD_NAME = 2;
			
			
			
			public static final int COUNT = 3;

			
			
			public Sort() {
				super(COUNT);
			}
			
			
			
			@Override
			protected int compare(MethodInfoWithCount obj1, MethodInfoWithCount obj2, int criterium) {
				switch (criterium) {
				case CLASS_NAME:
					return obj1.info.method.getMethodClass().compareTo(obj2.info.method.getMethodClass());
				case METHOD_NAME:
					return obj1.info.method.getName().compareTo(obj2.info.method.getName());
				case COUNT:
					return obj1.countP4 - obj2.countP4;
				default:
					return 0;
				}
			}
			
		}
		
	}
	
}
