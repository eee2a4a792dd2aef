/*
 * Evaluates class statistic events, each giving, for one garbage collection, the object counts and
 * sizes of each class per age range. evaluate reads all readers once, records each VM with its
 * list of GCs, and saves each GC's per-class data to a file named by VM id and GC number;
 * getGcData loads that file back. getClassPopulation rereads the events of one VM and, for one
 * class name, collects the object count per age range and GC. GcData.separate regroups each
 * class's per-range data into young and old totals around a chosen age.
 */
package com.sap.vmc.profiling.store;

import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.EventFilter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ProfilingReader;
import com.sap.vmc.profiling.SystemInfoPacket;
import com.sap.vmc.profiling.memory.AgeRange;
import com.sap.vmc.profiling.memory.event.ClassStatistic;
import com.sap.vmc.profiling.memory.event.ClassStatisticEventPacket;
import com.sap.vmc.profiling.util.SortCriteria;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassStatisticTraceEvaluation implements Serializable {
	
	private static final long serialVersionUID = -8653344391002584639L;
	
	public static class ClassInfo implements Serializable {
		
		private static final long serialVersionUID = -6111384137226162737L;
		
		/**
		 * Defaults to TOTAL_GROSS; each criterion compares the named field of the young, old or
		 * total data.
		 */
		public static class Sort extends SortCriteria<ClassInfo> {
			public static final int CLASS_NAME = 1;
			public static final int YOUNG_COUNT = 2;
			public static final int YOUNG_NET = 3;
			public static final int YOUNG_GROSS = 4;
			public static final int OLD_COUNT = 5;
			public static final int OLD_NET = 6;
			public static final int OLD_GROSS = 7;
			public static final int TOTAL_COUNT = 8;
			public static final int TOTAL_NET = 9;
			public static final int TOTAL_GROSS = 10;
			
			public Sort() {
				super(TOTAL_GROSS);
			}
			
			@Override
			protected int compare(ClassInfo o1, ClassInfo o2, int criterium) {
				switch (criterium) {
				case CLASS_NAME : return o1.classObject.compareTo(o2.classObject);
				case YOUNG_COUNT: return longToRet(o1.young.getNrOfObjects() - o2.young.getNrOfObjects());
				case YOUNG_GROSS: return longToRet(o1.young.getGrossSize() - o2.young.getGrossSize());
				case YOUNG_NET: return longToRet(o1.young.getNetSize() - o2.young.getNetSize());
				case OLD_COUNT: return longToRet(o1.old.getNrOfObjects() - o2.old.getNrOfObjects());
				case OLD_GROSS: return longToRet(o1.old.getGrossSize() - o2.old.getGrossSize());
				case OLD_NET: return longToRet(o1.old.getNetSize() - o2.old.getNetSize());
				case TOTAL_COUNT: return longToRet(o1.total.getNrOfObjects() - o2.total.getNrOfObjects());
				case TOTAL_GROSS: return longToRet(o1.total.getGrossSize() - o2.total.getGrossSize());
				case TOTAL_NET: return longToRet(o1.total.getNetSize() - o2.total.getNetSize());
				default : return 0;
				}
			}
			
		}
		
		public final ClassObject classObject;
		/**
		 * young and old stay empty until separate regroups the ranges, while total is built up as
		 * ranges are added.
		 */
		public final ClassStatistic.Data young;
		public final ClassStatistic.Data old;
		public final ClassStatistic.Data total;
		/**
		 * Indexed in the same order as the event's age ranges; a slot stays null when the class
		 * has no entry in that range.
		 */
		public final ClassStatistic.Data[] dataPerAgeRange;
		
		private ClassInfo(ClassObject classObject, int nrOfAgeRanges) {
			this.classObject = classObject;
			this.young = new ClassStatistic.Data();
			this.old = new ClassStatistic.Data();
			this.total = new ClassStatistic.Data();
			this.dataPerAgeRange = new ClassStatistic.Data[nrOfAgeRanges];
		}
		
		/**
		 * Each range index is filled at most once per class, as the assert checks, and total sums
		 * every range added.
		 */
		private void addData(int index, ClassStatistic.Data data) {
			assert (dataPerAgeRange[index] == null); 
			dataPerAgeRange[index] = data;
			total.add(data);
		}
		
		/**
		 * Clearing young and old first means repeated calls with different flags regroup the data
		 * without counting it twice; ranges flagged true go to old, the rest to young.
		 */
		private void separateData(boolean[] rangeStates) {
			assert (dataPerAgeRange.length == rangeStates.length);
			young.clear();
			old.clear();
			for (int i = 0; i < dataPerAgeRange.length; ++i) {
				ClassStatistic.Data data = dataPerAgeRange[i];
				if (data != null) {
					if (rangeStates[i])
						old.add(data);
					else
						young.add(data);
				}
			}
		}
	}
	
	public static class GcInfo implements Serializable {
		private static final long serialVersionUID = -9063566134326695857L;
		public final long number;
		public final long timeStamp;
		
		private GcInfo(long number, long timeStamp) {
			this.number = number;
			this.timeStamp = timeStamp;
		}
	}
	
	public static class GcData implements Serializable {

		private static final long serialVersionUID = -2929940045316574333L;
		
		/**
		 * Parallel to each ClassInfo's dataPerAgeRange, and also to the flags that separate
		 * builds.
		 */
		private final AgeRange[] ageRanges;
		private final ClassInfo[] classInfos;
		
		private GcData(AgeRange[] ageRanges, Collection<ClassInfo> classInfos) {
			this.ageRanges = ageRanges;
			this.classInfos = classInfos.toArray(new ClassInfo[classInfos.size()]);
		}
		
		public AgeRange[] getAgeRanges() { return ageRanges; }
		public ClassInfo[] getClassInfos() { return classInfos; }
		
		/**
		 * Moves the cut age up to the end of any range that contains it past its lower limit,
		 * marks ranges whose upper limit lies at or above that age as old, reclassifies every class, and
		 * returns the adjusted age.
		 */
		public int separate(int age) {
			for (int i = 0; i < ageRanges.length; ++i) {
				AgeRange ageRange = ageRanges[i];
				// Example: with a range from 3 to 5, age 4 becomes 6, while age 3 is kept because
				// it is that range's lower limit.
				if (ageRange.contains(age) && age != ageRange.getLowerLimit())
					age = ageRange.getUpperLimit() + 1;
			}
			boolean[] rangeStates = new boolean[ageRanges.length];
			for (int i = 0; i < ageRanges.length; ++i) {
				AgeRange ageRange = ageRanges[i];
				// With age 6, every range whose upper limit is 6 or more is flagged old and every
				// range ending at 5 or below stays young.
				if (age <= ageRange.getUpperLimit())
					rangeStates[i] = true;
			}
			for (ClassInfo classInfo : classInfos)
				classInfo.separateData(rangeStates);
			return age;
		}
		
		public void sort(ClassInfo.Sort criteria) {
			Arrays.sort(classInfos, criteria);
		}
		
		/**
		 * Clears the caller's reused map first so entries from the previous event do not carry
		 * over; the GcData gets its own array of the collected values.
		 */
		private static GcData create(ClassStatisticEventPacket event, Map<ClassObject,ClassInfo> classToInfoMap) {
			classToInfoMap.clear();
			int nrOfAgeRanges = event.getNrOfAgeRanges();
			AgeRange[] ageRanges = new AgeRange[nrOfAgeRanges];
			for (int i = 0; i < nrOfAgeRanges; ++i) {
				ClassStatistic s = event.getClassStatistic(i);
				AgeRange ageRange = s.getAgeRange();
				ageRanges[i] = ageRange;
				int nrOfClasses = s.getNrOfClasses();
				for (int j = 0; j < nrOfClasses; ++j) {
					ClassObject classObject = s.getClassObject(j);
					ClassStatistic.Data classData = s.getClassData(j);
					ClassInfo classInfo = classToInfoMap.get(classObject);
					if (classInfo == null) {
						// Sized for all ranges of this event so addData can store by range index
						// i.
						classInfo = new ClassInfo(classObject, nrOfAgeRanges);
						classToInfoMap.put(classObject, classInfo);
					}
					classInfo.addData(i, classData);
				}
			}
			
			return new GcData(ageRanges, classToInfoMap.values());
		}
		
		private static GcData load(ProfilingSession session, int vmId, long gcNr) throws IOException {
			return (GcData) ProfilingPersistentFactory.load(session, getFileName(vmId, gcNr));
		}

		private void save(ProfilingSession session, int vmId, long gcNr) throws IOException {
			ProfilingPersistentFactory.save(session, getFileName(vmId, gcNr), this);
		}
		
		/**
		 * Example: VM 7 and GC 12 give ClassStatisticTrace_7_12.gen.dat.
		 */
		private static String getFileName(int vmId, long gcNr) {
			return "ClassStatisticTrace_"+vmId+'_'+gcNr+".gen.dat";
		}
		
	}
	
	public static class Vm implements Serializable {
		private static final long serialVersionUID = 5247200998553364367L;
		public final SystemInfoPacket vmInfo;
		public final int id;
		/**
		 * Filled in the order the reader delivers the events.
		 */
		public final List<GcInfo> gcs;
		
		private Vm(SystemInfoPacket vmInfo) {
			this.vmInfo = vmInfo;
			this.id = vmInfo.getVmUniqueId();
			this.gcs = new ArrayList<GcInfo>();
		}
	}

	public static class PopulationOfAgeRange implements Serializable {
		
		private static final long serialVersionUID = 7151488036715040038L;
		
		public final AgeRange ageRange;
		/**
		 * One count per GC, indexed like Population.gcs.
		 */
		public final long[] counts;
		
		PopulationOfAgeRange(AgeRange ageRange, long[] counts) {
			this.ageRange = ageRange;
			this.counts = counts;
		}
	}
	
	public static class Population implements Serializable {
		
		private static final long serialVersionUID = 6057525964084158240L;
		
		public final GcInfo[] gcs;
		public final PopulationOfAgeRange[] ages;
		/**
		 * The highest range, by AgeRange ordering, in which the class had objects; null if it had
		 * none in any range.
		 */
		public final AgeRange maxAgeRange;
		
		Population(GcInfo[] gcs, PopulationOfAgeRange[] ages, AgeRange maxAgeRange) {
			this.gcs = gcs;
			this.ages = ages;
			this.maxAgeRange = maxAgeRange;
		}
		
		/**
		 * Copies each count array into one of exactly gcCount entries, since the arrays are grown
		 * in powers of two; GCs with no recorded count for a range read 0.
		 */
		static Population create(List<GcInfo> gcList, Map<AgeRange, long[]> ageMap, AgeRange maxAgeRange) {
			int gcCount = gcList.size();
			GcInfo[] gcs = gcList.toArray(new GcInfo[gcCount]);
			PopulationOfAgeRange[] ages = new PopulationOfAgeRange[ageMap.size()];
			int i = 0;
			for (Map.Entry<AgeRange, long[]> entry : ageMap.entrySet()) {
				AgeRange ageRange = entry.getKey();
				long[] counts = entry.getValue();
				long[] countsForGcs = new long[gcCount];
				if (counts != null) {
					int n = Math.min(counts.length, gcCount);
					System.arraycopy(counts, 0, countsForGcs, 0, n);
				}
				ages[i++] = new PopulationOfAgeRange(ageRange, countsForGcs);
			}
			// Puts the ranges in AgeRange order, since the HashMap's iteration order is
			// unspecified.
			Arrays.sort(ages, new Comparator<PopulationOfAgeRange>() {
				public int compare(PopulationOfAgeRange o1, PopulationOfAgeRange o2) {
					return o1.ageRange.compareTo(o2.ageRange);
				}
			});
			return new Population(gcs, ages, maxAgeRange);
		}
	}

	/**
	 * One entry per reader, in reader order.
	 */
	public final List<Vm> vms = new ArrayList<Vm>();
	
	private ClassStatisticTraceEvaluation() {
	}
	
	private static class Evaluator extends ProfilingPersistentFactory<ClassStatisticTraceEvaluation> {
		Evaluator(ProfilingSession session) {
			super(session, "ClassStatisticTraceEvaluation.gen.dat");
		}
		
		@Override
		protected ClassStatisticTraceEvaluation create() throws IOException {
			// 570: class statistic events
			session.setEventFilter(EventFilter.Factory.none().
					add(570));

			ProfilingReader[] readers = session.getReaders();
			
			// Reused for every event; GcData.create clears it each time, and lookups rely on
			// ClassObject equality.
			Map<ClassObject, ClassInfo> classToInfoMap = new HashMap<ClassObject, ClassInfo>();

			ClassStatisticTraceEvaluation evaluation = new ClassStatisticTraceEvaluation();
			for (ProfilingReader reader : readers) {
				
				Vm vm = new Vm(reader.getSystemInfo());
				evaluation.vms.add(vm);
				
				ProfilingPacket p;
				while ((p = reader.nextPacket()) != null) {
					ClassStatisticEventPacket event = (ClassStatisticEventPacket)p;
				
					GcInfo gcInfo = new GcInfo(event.gcNr(), event.getTimeStamp()); 
					vm.gcs.add(gcInfo);
					GcData gcData = GcData.create(event, classToInfoMap);
					// Writing each GC to its own file keeps the evaluation down to VM and GC
					// headers; getGcData reads the file back by the same VM id and GC number.
					gcData.save(session, vm.id, gcInfo.number);
				}
			}
			return evaluation;
		}
	}
	
	public static ClassStatisticTraceEvaluation evaluate(ProfilingSession session) throws IOException {
		return new Evaluator(session).get();
	}
	
	public static GcData getGcData(ProfilingSession session, int vmId, long gcNr) throws IOException {
		return GcData.load(session, vmId, gcNr);
	}
	
	/**
	 * Splits at the last dot: java.util.List gives package java.util and name List, and a name
	 * without a dot gets an empty package.
	 */
	public static Population getClassPopulation(ProfilingSession session, int vmId, String className) throws IOException {
		int lastDot = className.lastIndexOf('.');
		String namePart = className.substring(lastDot+1);
		String packagePart = (lastDot < 0 ? "" : className.substring(0, lastDot));
		
		session.setEventFilter(EventFilter.Factory.none().
				add(570));

		ProfilingReader[] readers = session.getReaders();
		
		List<GcInfo> gcList = new ArrayList<GcInfo>();
		Map<AgeRange,long[]> ageMap = new HashMap<AgeRange,long[]>();
		AgeRange maxAgeRange = null;
		
		for (ProfilingReader reader : readers) {
				
			SystemInfoPacket vmInfo = reader.getSystemInfo();
			// Only the reader for the requested VM is processed.
			if (vmInfo.getVmUniqueId() != vmId)
				continue;
			
			ProfilingPacket p;
			while ((p = reader.nextPacket()) != null) {
				ClassStatisticEventPacket event = (ClassStatisticEventPacket)p;
			
				// This GC's position in the list, used as the index into every count array.
				int gcIndex = gcList.size();
				gcList.add(new GcInfo(event.gcNr(), event.getTimeStamp()));

				int nrOfAgeRanges = event.getNrOfAgeRanges();
				for (int i = 0; i < nrOfAgeRanges; ++i) {
					ClassStatistic cs = event.getClassStatistic(i);
					AgeRange ageRange = cs.getAgeRange();
					long[] counts = ageMap.get(ageRange);
					if (counts == null) {
						// allocate 4, 8, 16, ... according to gcIndex
						int n = smallestPow2BiggerThan(gcIndex);
						counts = new long[n];
						ageMap.put(ageRange, counts);
					} else if (counts.length <= gcIndex) {
						int n = smallestPow2BiggerThan(gcIndex);
						long[] oldCounts = counts;
						counts = new long[n];
						System.arraycopy(oldCounts, 0, counts, 0, oldCounts.length);
						ageMap.put(ageRange, counts);
					}
					int index = findClassData(cs, packagePart, namePart);
					// A class missing from this range counts as 0 objects for this GC.
					long nrOfObjects = (index < 0 ? 0L : cs.getClassData(index).getNrOfObjects()); 
					counts[gcIndex] = nrOfObjects;
					// Tracks the highest range that actually holds objects of the class.
					if (nrOfObjects > 0)
						if (maxAgeRange == null || ageRange.compareTo(maxAgeRange) > 0)
							maxAgeRange = ageRange;
				}
			}
			// Reading stops after the first reader whose VM id matches.
			break;
		}
		
		return Population.create(gcList, ageMap, maxAgeRange);
	}
	
	/**
	 * Smallest power of two, at least 4, that exceeds n: values 0 to 3 give 4, and 4 to 7 give 8.
	 */
	private static int smallestPow2BiggerThan(int n) {
		int v = 4;
		while (v <= n)
			v = (v << 1);
		return v;
	}
	
	/**
	 * Linear search requiring both simple name and package name to match exactly; returns -1 when
	 * the class is absent from this range.
	 */
	private static int findClassData(ClassStatistic cs, String packagePart, String namePart) {
		int nrOfClasses = cs.getNrOfClasses();
		for (int i = 0; i < nrOfClasses; ++i) {
			ClassObject classObject = cs.getClassObject(i);
			if (classObject.getName().equals(namePart) 
					&& classObject.getPackageName().equals(packagePart)) {
				return i;
			}
		}
		return -1;
	}
}
