package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.memory.ref.RefChainEntry;

import java.io.PrintStream;

/**
 * Packet of a reference trace. Contains the head of the chain of {@link RefChainEntry}s,
 * continuing the chain of the previous packet, if any.
 */
public class RefChainEventPacket extends ProfilingPacket {

	/** Serial version UID. */
	private static final long serialVersionUID = 4428762535090120407L;

	/** The last {@link RefChainEntry} in the reference chain. */
	private final RefChainEntry top;

	/** The total number of entries in the reference chain. */
	private final int nrOfEntries;

	/**
	 * {@inheritDoc}
	 * 
	 * @param byteConverter the {@link ByteConverter} to read data from
	 * @param prev the previous reference chain packet, or <code>null</code> if there is none
	 */
	public RefChainEventPacket(ByteConverter byteConverter, RefChainEventPacket prev) {
		// One-element array used as an out parameter for the running entry count.
		int[] nrOfEntriesResult = new int[1];
		// The first packet starts a new chain at count 0; later packets append to the previous
		// packet's top entry and count.
		if (prev == null) {
			// no previous packet -> this is the first refchain packet
			top = RefChainEntry.readReferenceChain(byteConverter, null, 0, nrOfEntriesResult);
		} else {
			top = RefChainEntry.readReferenceChain(byteConverter, prev.top, prev.nrOfEntries, nrOfEntriesResult);
		}
		// The count covers the whole chain so far, including entries from earlier packets.
		nrOfEntries = nrOfEntriesResult[0];
	}

	/* (non-Javadoc)
	 * @see com.sap.vmc.profiling.ProfilingPacket#getType()
	 */
	@Override
	public int getType() {
		// Type code of a reference chain packet.
		return 569;
	}

	/**
	 * Gets the top entry of the reference chain.
	 * The chain has to be traversed using the {@link RefChainEntry#prev()} member.
	 * 
	 * @return the top entry
	 */
	public RefChainEntry getTopEntry() {
		return top;
	}

	/**
	 * Gets the total number of entries in the reference chain.
	 * 
	 * @return the number of entries
	 */
	public int getNrOfEntries() {
		return nrOfEntries;
	}

	@Override
	public void print(PrintStream stream) {
		stream.print("Reference chain: ");
		RefChainEntry entry = top;
		// Asserts the chain has at least two entries; this also throws if top is null.
		assert top.prev() != null;
		// Walks from the newest entry back through prev, so entries print in reverse reading
		// order, including those of earlier packets.
		for (;entry != null;entry=entry.prev()) {
			entry.print(stream);
		}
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
