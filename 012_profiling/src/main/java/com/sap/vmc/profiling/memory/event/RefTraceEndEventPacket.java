package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;

import java.io.PrintStream;

/**
 * Event packet containing information for the end of a reference trace.
 * 
 */
public class RefTraceEndEventPacket extends ProfilingPacket {
	/** Serialization id. */
	private static final long serialVersionUID = -681842665649083862L;

	/** The garbage collector integer context id. */
	private final long gcNr;

	/**
	 * {@inheritDoc}
	 * 
	 * @param byteConverter the {@link ByteConverter} to read data from
	 */
	public RefTraceEndEventPacket(ByteConverter byteConverter) {
		// The only payload is the 64-bit gc number that pairs this end with its start packet.
		gcNr = byteConverter.readInt64();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ProfilingPacket#getType()
	 */
	@Override
	public int getType() {
		// Type code of the reference trace end packet.
		return 568;
	}

	/**
	 * Gets the garbage collector integer context id.
	 * 
	 * @return the gcNr
	 */
	public long getGcNr() {
		return gcNr;
	}

	/**
	 * Prints only the gc number; toStringBuilder adds nothing.
	 */
	@Override
	public void print(PrintStream stream) {
		stream.print("Reference trace ended for gc Nr. ");
		stream.print(gcNr);
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
	}

	/**
	 * Returns null, not an empty array; callers must check.
	 */
	@Override
	public Attribute[] getAttributes() {
		return null;
	}
}
