/*
 * Summarises object allocation events into a total size statistic, one ClassInfo per allocated
 * class and, within each class, one StackInfo per allocation stack trace. The Evaluator restricts
 * the session to allocation events and drains every reader. Each packet goes through handle, which
 * finds or creates the per-class and per-stack entries in identity maps. Once all readers are
 * drained, finish turns the maps into arrays. Classes and stacks draw ids from one shared counter,
 * so no two entries of either kind share an id. The arrays can then be reordered in place with the
 * Sort criteria.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.memory.event.ObjectAllocationEventPacket;
import com.sap.vmc.profiling.statistic.StatisticLong;
import com.sap.vmc.profiling.util.SortCriteria;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.Map;

public class AllocationTraceEvaluation implements Serializable {
	
	private static final long serialVersionUID = -5149101042314818878L;

	public static class StackInfo implements Serializable {

		private static final long serialVersionUID = 2750345672092179528L;
		
		/**
		 * Defaults to ALLOC_COUNT; ALLOC_SIZE orders by total bytes allocated from a stack,
		 * ALLOC_COUNT by how many allocations it recorded.
		 */
		public static class Sort extends SortCriteria<StackInfo> {
			public static final int ALLOC_SIZE = 1;
			public static final int ALLOC_COUNT = 2;
			
			public Sort() {
				super(ALLOC_COUNT);
			}

			@Override
			protected int compare(StackInfo o1, StackInfo o2, int criterium) {
				switch (criterium) {
				case ALLOC_SIZE: return longToRet(o1.size.sum() - o2.size.sum());
				case ALLOC_COUNT: return longToRet(o1.size.count() - o2.size.count());
				default: return 0;
				}
			}

		}

		public final int id;
		public final StackTrace stackTrace;
		public final StatisticLong size;
		
		/**
		 * Pre-increments the shared counter, so the first entry created anywhere gets id 1.
		 */
		private StackInfo(StackTrace stackTrace, int[] id) {
			this.id = ++id[0];
			this.stackTrace = stackTrace;
			this.size = new StatisticLong();
		}
	}
	
	public static class ClassInfo implements Serializable {
		
		private static final long serialVersionUID = -5010907059585672184L;

		public static class Sort extends SortCriteria<ClassInfo> {
			public static final int CLASS_NAME = 1;
			public static final int ALLOC_SIZE = 2;
			public static final int ALLOC_COUNT = 3;
			
			public Sort() {
				super(ALLOC_COUNT);
			}

			@Override
			protected int compare(ClassInfo o1, ClassInfo o2, final int criterium) {
				switch (criterium) {
				// Orders by ClassObject's own natural ordering; the size criteria mirror those of
				// StackInfo.Sort.
				case CLASS_NAME: return o1.classObject.compareTo(o2.classObject);
				case ALLOC_SIZE: return longToRet(o1.size.sum() - o2.size.sum());
				case ALLOC_COUNT: return longToRet(o1.size.count() - o2.size.count());
				default: return 0;
				}
			}

		}
		
		public final int id;
		public final ClassObject classObject;
		public final StatisticLong size;
		/**
		 * Set only by retrieve, so stackTraces returns null and sort fails until the evaluation
		 * has finished.
		 */
		private StackInfo[] stackTraces;

		private ClassInfo(ClassObject classObject, int[] id) {
			this.id = ++id[0];
			this.classObject = classObject;
			this.size = new StatisticLong();
		}
		
		public StackInfo[] stackTraces() {
			return stackTraces;
		}
		
		public void sort(StackInfo.Sort criteria) {
			Arrays.sort(stackTraces, criteria);
		}
	}
	
	/**
	 * Working state used only during evaluation; it pairs a class's ClassInfo with the map from
	 * stack trace to StackInfo.
	 */
	private static class ClassInfoAndStackMap {
		final ClassInfo classInfo;
		/**
		 * Keyed by reference, so two equal but distinct StackTrace objects get separate entries.
		 */
		final Map<StackTrace, StackInfo> stackInfos;
		ClassInfoAndStackMap(ClassObject classObject, int[] id) {
			this.classInfo = new ClassInfo(classObject, id);
			this.stackInfos = new IdentityHashMap<StackTrace,StackInfo>();
		}
		
		/**
		 * Adds the event size to the class statistic and to the entry for its allocation stack,
		 * creating that entry with the next id on first sight.
		 */
		void handle(ObjectAllocationEventPacket event, int[] id) {
			long size = event.getSize();
			classInfo.size.accumulate(size);
			
			StackTrace stackTrace = event.getAllocationStackTrace();
			StackInfo stackInfo = stackInfos.get(stackTrace);
			if (stackInfo == null) {
				stackInfo = new StackInfo(stackTrace, id);
				stackInfos.put(stackTrace, stackInfo);
			}
			stackInfo.size.accumulate(size);
		}

		ClassInfo retrieve() {
			// The array follows the map's iteration order, which IdentityHashMap leaves
			// unspecified; callers sort it to get a defined order.
			classInfo.stackTraces = stackInfos.values().toArray(new StackInfo[stackInfos.size()]);
			return classInfo;
		}
	}
	
	/**
	 * Spans every allocation event of every reader, regardless of class.
	 */
	public final StatisticLong size = new StatisticLong();
	
	private ClassInfo[] classes;

	private AllocationTraceEvaluation() {
	}
	
	public ClassInfo[] classes() {
		return classes;
	}
	
	public void sort(ClassInfo.Sort criteria) {
		Arrays.sort(classes, criteria);
	}
	
	/**
	 * Supplies create for the inherited get that evaluate calls.
	 */
	private static class Evaluator extends ProfilingPersistentFactory<AllocationTraceEvaluation> {
		Evaluator(ProfilingSession session) {
			super(session, "AllocationTraceEvaluation.gen.dat");
		}
		
		@Override
		protected AllocationTraceEvaluation create() throws IOException {
			// 563: object allocation events
			session.setEventFilter(EventFilter.Factory.none().
					add(563));

			ProfilingReader[] readers = session.getReaders();

			AllocationTraceEvaluation evaluation = new AllocationTraceEvaluation();
			// Keyed by ClassObject reference, like the stack map inside each entry.
			Map<ClassObject, ClassInfoAndStackMap> classMap = new IdentityHashMap<ClassObject, ClassInfoAndStackMap>();
			// A one-element array serves as a mutable counter passed to every ClassInfo and
			// StackInfo constructor.
			int[] id = new int[] { 0 };

			for (ProfilingReader reader : readers) {
				ProfilingPacket p;
				while ((p = reader.nextPacket()) != null) {
					// The cast relies on the filter set above admitting only allocation packets;
					// any other packet type would throw ClassCastException.
					ObjectAllocationEventPacket event = (ObjectAllocationEventPacket) p;
					evaluation.handle(event, classMap, id);
				}
				
			}
			// Must run after all readers are drained, because it copies the maps as they stand at
			// that point.
			evaluation.finish(classMap);
			return evaluation;
		}
	}
	
	public static AllocationTraceEvaluation evaluate(ProfilingSession session) throws IOException {
		return new Evaluator(session).get();
	}

	/**
	 * Updates the overall total first, then delegates to the class entry, creating it on first
	 * sight.
	 */
	private void handle(ObjectAllocationEventPacket event, Map<ClassObject, ClassInfoAndStackMap> classMap, int[] id) {
		size.accumulate(event.getSize());

		ClassObject classObject = event.getClassObject();
		ClassInfoAndStackMap classInfoAndStackMap = classMap.get(classObject);
		if (classInfoAndStackMap == null) {
			classInfoAndStackMap = new ClassInfoAndStackMap(classObject, id);
			classMap.put(classObject, classInfoAndStackMap);
		}
		classInfoAndStackMap.handle(event, id);
	}
	
	private void finish(Map<ClassObject,ClassInfoAndStackMap> classMap) {
		// Sized to the number of distinct classes, so every slot is filled by the loop below.
		classes = new ClassInfo[classMap.size()];
		int i = 0;
		for (ClassInfoAndStackMap classInfoAndStackMap : classMap.values()) {
			classes[i++] = classInfoAndStackMap.retrieve();
		}
	}
}
