/*
 * Stateless root entry for a chain that starts at a global root, with root type code 1; both
 * output methods emit the same phrase.
 */
package com.sap.vmc.profiling.memory.ref;

import java.io.PrintStream;

public class GlobalRootEntry extends RootEntry {

	private static final long serialVersionUID = 602529516367969980L;

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void print(PrintStream stream) {
		stream.println("stored in a global root"); //$NON-NLS-1$
	}

	@Override
	public void toStringBuilder(StringBuilder sb) {
		sb.append("stored in a global root"); //$NON-NLS-1$
	}

}
