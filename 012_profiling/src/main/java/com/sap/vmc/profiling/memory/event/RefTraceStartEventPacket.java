package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;

import java.io.PrintStream;

/**
 * Event packet containing information for the start of a reference trace.
 * 
 */
public class RefTraceStartEventPacket extends ProfilingPacket {
	/** Serialization id. */
	private static final long serialVersionUID = -4670595308596873429L;

	/** The garbage collector integer context id. */
	private final long gcNr;

	/**
	 * {@inheritDoc}
	 * 
	 * @param byteConverter the {@link ByteConverter} to read data from
	 */
	public RefTraceStartEventPacket(ByteConverter byteConverter) {
		// The only payload is the 64-bit gc number that pairs this start with its end packet.
		gcNr = byteConverter.readInt64();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ProfilingPacket#getType()
	 */
	@Override
	public int getType() {
		// Type code of the reference trace start packet.
		return 567;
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
		stream.print("Reference trace started for gc Nr. ");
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
