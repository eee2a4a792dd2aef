package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

/**
 * Link meaning the next object in the chain sits in an array slot of the previous object.
 */
public final class ArraySlotEntry extends LinkEntry {

	private static final long serialVersionUID = 8881183603374353131L;
	private final int index;

	ArraySlotEntry(ObjectEntry prev, int index) {
		super(prev);
		this.index = index;
	}

	@Override
	public int getType() {
		return LINK_TYPE_ARRAY_SLOT;
	}

	/**
	 * Gets the array slot index where the next object is stored.
	 * 
	 * @return Array slot index.
	 */
	public int getSlotIndex() {
		return index;
	}

	@Override
	public void print(PrintStream stream) {
		// The trailing "in" reads on into the previous object's line when a chain is printed.
		stream.println("stored at index " + index + " in"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append("stored at index "); //$NON-NLS-1$
		sb.append(index);
		sb.append(" in array"); //$NON-NLS-1$
	}

}
