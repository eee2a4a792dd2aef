/*
 * Fetches the JIT configuration from a DiagProvider and parses the reply into
 * JitConfigurationEntryInfo objects. A get call builds a DIAGREQUEST node naming
 * jit.configuration, passes it to the provider, and parses the bytes unless the provider returns
 * null. An instance built without a reply has an empty entry array and reports isValid false, so
 * callers can tell an answer from its absence.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * This class is a Java representation of the JIT Configuration received from a VM.
 */
public final class JitConfigurationInfo {
	private JitConfigurationEntryInfo[] entries;
	/**
	 * Set to true only at the end of a complete parse.
	 */
	private boolean                     valid = false;

	private static final String REQUEST_DIAGREQUEST      = "DIAGREQUEST";
	private static final String REQUEST_JITCONFIGURATION = "jit.configuration";

	private static final String RESPONSE_JITCONFIGURATION = "JITCONFIGURATION";
	private static final String RESPONSE_ENTRIES          = "ENTRIES";
	
	private JitConfigurationInfo() {
		this.entries = new JitConfigurationEntryInfo[]{};
	}
	
	private JitConfigurationInfo(DiagBufReader reader) throws IOException {
		// The entries node must sit inside the JITCONFIGURATION node, and the two readNodeEnd
		// calls close them in reverse order.
		reader.readNodeStart(RESPONSE_JITCONFIGURATION);
		// each entry consists of 4 fields
		this.entries      = new JitConfigurationEntryInfo[reader.readNodeStart(RESPONSE_ENTRIES) / 4];
		for (int i = 0; i < entries.length; i++) {
			this.entries[i] = new JitConfigurationEntryInfo(reader);
		}
		reader.readNodeEnd(RESPONSE_ENTRIES);
		reader.readNodeEnd(RESPONSE_JITCONFIGURATION);

		this.valid = true;
	}
	
	public JitConfigurationEntryInfo[] getEntries() {
		return this.entries;
	}

	public boolean isValid() {
		return this.valid;
	}

	public String toString() {
		return "JitConfigurationInfo[" + 
		       "entries=" + this.entries.length + 
		       "]";
	}
	
	// static methods to hide the Factory code
	
	public static JitConfigurationInfo get() {
		try {
			return JitConfigurationInfo.get(DiagProviderFactory.get());
		}
		catch (IOException e) {
			// An IOException from parsing yields an empty, invalid instance instead of
			// propagating.
			return new JitConfigurationInfo();
		}
	}
	
	public static JitConfigurationInfo get(DiagProvider diagProvider) throws IOException {
 		byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest());
 		if (diagInfo != null) {
			return new JitConfigurationInfo(new DiagBufReader(diagInfo));				
 		}

		return new JitConfigurationInfo();
	}
	
	private static byte[] getDiagRequest() {
		DiagBufWriter dout = new DiagBufWriter();
		dout.writeNodeStart(REQUEST_DIAGREQUEST);
		dout.writeString(REQUEST_JITCONFIGURATION);
		dout.writeNodeEnd(REQUEST_DIAGREQUEST);
		// close returns the encoded request bytes that are handed to getDiagnosticInfo.
		return dout.close();
	}
}
