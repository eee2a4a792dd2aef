/*
 * Base for method statistic packets, which parse a count followed by that many pairs of a method
 * object and a call counter. The two arrays are index-aligned, so getMethod(i) and getCounter(i)
 * describe the same method, and print walks them together.
 */
package com.sap.vmc.profiling.method.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.MethodObject;
import com.sap.vmc.profiling.ProfilingPacket;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public abstract class MethodStatisticPacket extends ProfilingPacket {

	private MethodObject methods[];
	private int counters[];
	
	/** The number of methods for which this method statistic event
	 * dumps its statistical data.
	 */
	private int nrOfMethods;

	public MethodStatisticPacket(ByteConverter byteConverter) {

		// The count comes first in the bytes and bounds the loop that reads the pairs below.
		this.nrOfMethods = byteConverter.readInt32();
		// A negative count is rejected; zero is allowed and leaves both arrays empty.
		if (nrOfMethods < 0)
			throw new IllegalArgumentException(
					"Invalid number of methods: " + nrOfMethods);
		List<MethodObject> methodList = new ArrayList<MethodObject>();
		List<Integer> counterList = new ArrayList<Integer>();
		
		// The method and its counter are interleaved in the stream, so they are read alternately;
		// for example, a count of 2 reads method, int, method, int.
		for(int i = 0; i < nrOfMethods; i++) {
			methodList.add(byteConverter.readMethodObject());
			counterList.add(byteConverter.readInt32());
		}
		this.methods = methodList.toArray(new MethodObject[methodList.size()]);
		this.counters = new int[counterList.size()];
		// Unboxes the Integer list into a primitive array with the same indices as methods.
		for(int i = 0; i < counters.length; i++) {
			counters[i] = counterList.get(i);
		}
	}

	@Override
	public abstract int getType();

	/**
	 * Valid indices run from 0 to getNrOfMethods() - 1; anything else throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public MethodObject getMethod(int index) {
		return methods[index];
	}

	public int getCounter(int index) {
		return counters[index];
	}

	public int getNrOfMethods() { return nrOfMethods; }

	@Override
	public void print(PrintStream out) {
		out.print("Method statistic event for ");
		out.print(nrOfMethods);
		out.println(" methods:");
		for(int i = 0; i < nrOfMethods; i++) {
			methods[i].print(out);
			out.print(" was called ");
			out.print(counters[i]);
			out.print(" times.");
		}
	}


}
