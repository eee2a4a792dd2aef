/*
 * A bad-methods entry that reads the same two fields as its parent and prefixes toString with
 * Local.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public final class LocalBadMethodsEntryInfo extends BadMethodsEntryInfo {
	LocalBadMethodsEntryInfo(DiagBufReader reader) throws IOException {
		super(reader);
	}

	public String toString() {
		return "Local" + super.toString();
	}
}
