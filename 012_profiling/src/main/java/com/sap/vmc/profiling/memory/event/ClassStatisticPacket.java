/*
 * Base for class statistic packets. It reads a GC number, an age range count and a timestamp, then
 * one ClassStatistic per age range from the same ByteConverter. Subclasses call this constructor
 * first and read their own fields after it.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class ClassStatisticPacket extends ProfilingPacket {

	private final long gcNr;
	private final long timeStamp;
	private final ClassStatistic classStatistics[];

	ClassStatisticPacket(final ByteConverter byteConverter) {
		this.gcNr = byteConverter.readInt64();
		final int nrOfAgeRanges = byteConverter.readInt32();
		// The timestamp is read before the count is checked because it follows the count on the
		// wire.
		this.timeStamp = byteConverter.readTimeStamp();
		if (nrOfAgeRanges < 0) {
			throw new IllegalArgumentException("Invalid number of age ranges: " + nrOfAgeRanges);
		}
		final List<ClassStatistic> statistics = new ArrayList<ClassStatistic>();
		for (int i = 0; i < nrOfAgeRanges; ++i) {
			statistics.add(new ClassStatistic(byteConverter));
		}
		this.classStatistics = statistics.toArray(new ClassStatistic[statistics.size()]);
	}

	@Override
	public int getType() {
		return 570;
	}

	public long gcNr() {
		return this.gcNr;
	}

	public long getTimeStamp() {
		return this.timeStamp;
	}

	public int getNrOfAgeRanges() {
		return this.classStatistics.length;
	}

	public ClassStatistic getClassStatistic(final int index) {
		return this.classStatistics[index];
	}

	@Override
	public void print(final PrintStream stream) {
		stream.print("Class statistic for GC Nr. ");
		stream.print(gcNr);
		stream.print(" at ");
		// Dividing by 1000000 treats the timestamp as nanoseconds, so 1500000000 becomes 1500
		// milliseconds for Date.
		stream.println(new Date(timeStamp / 1000000L).toString());
		final int nrOfElements = classStatistics.length;
		for (int i = 0; i < nrOfElements; ++i) {
			classStatistics[i].print(stream);
		}
	}
}
