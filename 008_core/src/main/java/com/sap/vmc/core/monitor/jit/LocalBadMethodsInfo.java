/*
 * Fetches the local bad methods of the current VM through a DiagProvider and parses the reply into
 * LocalBadMethodsEntryInfo objects. A get call sends a DIAGREQUEST naming jit.localBadMethods. A
 * null reply, or an IOException in the no-argument get, gives an empty instance whose isValid is
 * false.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * This class provides access to the information about the local Bad Methods of
 * the current VM.
 */
public final class LocalBadMethodsInfo extends BadMethodsInfo {
	private boolean valid = false;
	
	private static final String REQUEST_DIAGREQUEST       = "DIAGREQUEST";
	private static final String REQUEST_JITLOCALBADMETHODS = "jit.localBadMethods";

	private static final String RESPONSE_JITLOCALBADMETHODS = "JITLOCALBADMETHODS";
	
	private LocalBadMethodsInfo() {
		// Both constructors create a LocalBadMethodsEntryInfo array, which lets the cast in
		// getEntries succeed; an array of the parent type would throw ClassCastException there.
		this.entries = new LocalBadMethodsEntryInfo[]{};
	}
	
	private LocalBadMethodsInfo(DiagBufReader reader) throws IOException {
		// The node's item count divided by two fields per entry gives the entry count, so 6 items
		// make 3 entries.
		this.entries      = new LocalBadMethodsEntryInfo[reader.readNodeStart(RESPONSE_JITLOCALBADMETHODS)/LocalBadMethodsEntryInfo.NUMBER_OF_FIELDS];
		for (int i = 0; i < entries.length; i++) {
			this.entries[i] = new LocalBadMethodsEntryInfo(reader);
		}
		reader.readNodeEnd(RESPONSE_JITLOCALBADMETHODS);

		this.valid = true;
	}
	
	public static LocalBadMethodsInfo get() {
		try {
			return get(DiagProviderFactory.get());
		}
		catch (IOException e) {
			return new LocalBadMethodsInfo();
		}		
	}
	
	public static LocalBadMethodsInfo get(DiagProvider diagProvider) throws IOException {
		byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest());
		if (diagInfo != null) {
			return new LocalBadMethodsInfo(new DiagBufReader(diagInfo));				
		}

		return new LocalBadMethodsInfo();
	}

	public LocalBadMethodsEntryInfo[] getEntries() {
 		return (LocalBadMethodsEntryInfo[])this.entries;
	}

	public boolean isValid() {
		return this.valid;
	}
	
	public String toString() {
		return "Local" + super.toString();
	}
	
	private static byte[] getDiagRequest() {		
		DiagBufWriter dout = new DiagBufWriter();
		dout.writeNodeStart(REQUEST_DIAGREQUEST);
		dout.writeString(REQUEST_JITLOCALBADMETHODS);
		dout.writeNodeEnd(REQUEST_DIAGREQUEST);		
		return dout.close();
	}
}
