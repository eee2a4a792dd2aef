/*
 * Link entry stating that the next object in a chain is the class of the preceding object; it
 * stores nothing beyond the preceding ObjectEntry kept by LinkEntry.
 */
package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

public final class ClassEntry extends LinkEntry {

	private static final long serialVersionUID = 1459430747610998373L;

	ClassEntry(ObjectEntry prev) {
		super(prev);
	}

	@Override
	public int getType() {
		return LINK_TYPE_CLASS;
	}

	@Override
	public void print(PrintStream stream) {
		// print ends the line, while toStringBuilder appends the same phrase without a separator.
		stream.println("the class of object"); //$NON-NLS-1$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append("the class of object"); //$NON-NLS-1$
	}

}
