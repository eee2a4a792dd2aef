/*
 * Parses one age range's class statistic from a ByteConverter: two 32-bit age bounds, an entry
 * count, then for each entry a class object followed by three 64-bit counters. Class objects and
 * their counters are kept in two index-aligned arrays, so index i of getClassObject and
 * getClassData describes the same class. Data is the per-class counter triple, and callers can
 * also clear it or sum it with add.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.memory.AgeRange;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassStatistic {
	public static class Data implements Serializable {
		private static final long serialVersionUID = -7881332815319331551L;

		private long nrOfObjects;
		private long netSize;
		private long grossSize;

		public Data() {
		}

		public Data(final long nrOfObjects, final long netSize, final long grossSize) {
			this.nrOfObjects = nrOfObjects;
			this.netSize = netSize;
			this.grossSize = grossSize;
		}

		private Data(final ByteConverter byteConverter) {
			// Java evaluates arguments left to right, so the wire order is object count, then net
			// size, then gross size.
			this(byteConverter.readInt64(), byteConverter.readInt64(), byteConverter.readInt64());
		}

		public long getNrOfObjects() {
			return this.nrOfObjects;
		}

		public long getNetSize() {
			return this.netSize;
		}

		public long getGrossSize() {
			return this.grossSize;
		}

		public void clear() {
			this.nrOfObjects = 0;
			this.netSize = 0;
			this.grossSize = 0;
		}

		/**
		 * Adds each counter of data into this one and leaves data unchanged; 3 objects plus 2
		 * objects gives 5.
		 */
		public void add(final Data data) {
			this.nrOfObjects += data.nrOfObjects;
			this.netSize += data.netSize;
			this.grossSize += data.grossSize;
		}
		
		public void print(PrintStream stream) {
			stream.print(nrOfObjects);
			stream.print(" object(s), net size ");
			stream.print(netSize);
			stream.print(" bytes, gross size ");
			stream.print(grossSize);
			stream.print(" bytes");
		}
	}
	
	private final AgeRange ageRange;

	private final ClassObject classObjects[];
	private final Data classData[];

	public ClassStatistic(final ByteConverter byteConverter) {
		this.ageRange = new AgeRange(byteConverter.readInt32(), byteConverter.readInt32());
		final int nrOfEntries = byteConverter.readInt32();
		// A negative count is rejected before any entry is read, while zero gives empty arrays.
		if (nrOfEntries < 0) {
			throw new IllegalArgumentException("Invalid number of class entries: " + nrOfEntries);
		}
		final List<ClassObject> objects = new ArrayList<ClassObject>();
		final List<Data> data = new ArrayList<Data>();
		for (int i = 0; i < nrOfEntries; ++i) {
			final ClassObject classObject = byteConverter.readClassObject();
			assert (classObject != null);
			objects.add(classObject);
			// The counters are read right after their class object, so these two reads must stay
			// in this order to follow the wire layout.
			data.add(new Data(byteConverter));
		}
		this.classObjects = objects.toArray(new ClassObject[objects.size()]);
		this.classData = data.toArray(new Data[data.size()]);
	}

	public AgeRange getAgeRange() {
		return ageRange;
	}

	public int getNrOfClasses() {
		return classObjects.length;
	}

	public ClassObject getClassObject(final int classIndex) {
		return classObjects[classIndex];
	}

	public ClassStatistic.Data getClassData(final int classIndex) {
		return classData[classIndex];
	}
	
	/**
	 * Prints the age range, then one line per class; each line ends with " has ", that class's
	 * counters and a period.
	 */
	public void print(final PrintStream stream) {
		stream.print(ageRange.toString());
		final int nrOfElements = classObjects.length;
		for (int i = 0; i < nrOfElements; ++i) {
			stream.println();
			classObjects[i].print(stream);
			stream.print(" has ");
			classData[i].print(stream);
			stream.print(".");
		}
	}
}
