/*
 * Root entry for a chain that ends at a class loaded by the bootstrap class loader; it holds no
 * state and only prints that fact.
 */
package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

public final class BootstrapClassEntry extends RootEntry {

	private static final long serialVersionUID = 6436674019040173852L;

	@Override
	public int getType() {
		// Fixed root type code 0, distinct from the 1 returned by GlobalRootEntry.
		return 0;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("loaded by the bootstrap class loader"); //$NON-NLS-1$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append("loaded by the bootstrap class loader"); //$NON-NLS-1$
	}

}
