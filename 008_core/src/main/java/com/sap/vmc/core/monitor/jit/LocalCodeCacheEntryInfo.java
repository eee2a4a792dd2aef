/*
 * A code cache entry that reads the four parent fields unchanged and prefixes the parent's
 * toString with Local.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.core.monitor.CodeCacheEntryInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public final class LocalCodeCacheEntryInfo extends CodeCacheEntryInfo {
	LocalCodeCacheEntryInfo(DiagBufReader reader) throws IOException {
		super(reader);
	}
	
	public String toString() {
		return "Local" + super.toString();
	}
}
