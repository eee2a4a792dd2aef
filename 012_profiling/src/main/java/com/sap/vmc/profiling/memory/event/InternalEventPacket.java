package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Packet describing an internal event with its start time, end time and reason.
 */
public final class InternalEventPacket extends ProfilingPacket {
	
	/**
	 * Packets are serializable, so changing fields affects compatibility with previously
	 * serialized instances.
	 */
	private static final long serialVersionUID = 2485653663269728261L;

	final private long startTime;
	
	final private long endTime;
	
	final private byte[] reason;
	
	/**
	 * Reads start and end times as 64-bit values, followed by the UTF-encoded reason. The asserts
	 * only run when assertions are enabled.
	 */
	InternalEventPacket(final ByteConverter converter) {
		startTime = converter.readInt64();
        endTime = converter.readInt64();
        assert startTime >= 0;
        assert endTime >= 0;
        reason = converter.readUTF();
	}

	@Override
	public void toStringBuilder(final StringBuilder buffer) {
	}
	
	@Override
	public int getType() {
	    // A fixed type code that identifies this packet kind.
	    return 500;
	}
	
	public long getStartTime() {
		return startTime;
	}
	
	/**
	 * Returns the end time of the internal event in nanoseconds.
	 */
	public long getEndTime() {
		return endTime;
	}
	
	/**
	 * Returns the duration of the internal event in nanoseconds.
	 */
	public long getDuration() {
		// The subtraction is not checked; it goes negative if the end precedes the start.
		return endTime - startTime;
	}
	
	public String getReason() {
		return  UTF8Util.asString(reason);
	}
	
	@Override
	public void print(final PrintStream printStream) {
		printStream.print("Internal event '");
		printStream.print(getReason());
		printStream.print("', duration ");
		// Divides nanoseconds by one million as a double, so that 2,500,000 ns prints as 2.5 ms.
		printStream.print(getDuration() / 1000000.);
		printStream.print(" ms");
	}
	
	@Override
	public Attribute[] getAttributes() {
		return null;
	}

	
}
