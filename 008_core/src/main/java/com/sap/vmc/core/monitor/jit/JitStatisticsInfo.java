/*
 * Fetches JIT statistics from a DiagProvider and flattens the nested reply into one list of entry
 * objects. Each namespace in the reply holds records. A record of kind method carries string
 * triples and becomes JitStatisticsStringValueEntryInfo objects, while any other record carries
 * three longs and becomes one JitStatisticsLongValueEntryInfo. Entry names join the namespace and
 * the record with a dot. Without a reply the list is empty and isValid is false.
 */
package com.sap.vmc.core.monitor.jit;

import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is a Java representation of the Jit Statistics received from a VM.
 */
public final class JitStatisticsInfo {
	/**
	 * Holds both entry types, so callers must check each element's class.
	 */
	private ArrayList entries;
	private boolean   valid = false;

	private static final String REQUEST_DIAGREQUEST      = "DIAGREQUEST";
	private static final String REQUEST_JITSTATISTICS    = "jit.statistics";

	private static final String RESPONSE_JITSTATISTICS   = "JITSTATISTICS";
	private static final String RESPONSE_ENTRIES         = "SUB";
	
	private JitStatisticsInfo() {
		this.entries = new ArrayList();
	}

	private JitStatisticsInfo(DiagBufReader reader) throws IOException {
		// The count is halved because each namespace contributes a name string and a SUB node.
		int noOfEntries = reader.readNodeStart(RESPONSE_JITSTATISTICS) / 2;			
		
		this.entries = new ArrayList();	
		
		for (int index = 0; index < noOfEntries; index++) {
			String namespace    = reader.readString();
			int totalSize       = reader.readNodeStart(RESPONSE_ENTRIES); 
			int size            = 0;
			
			// size counts the items consumed against the SUB node's count: two for the record and
			// kind strings, then one for a nested SUB node or three for the longs. For example, a
			// method record followed by a numeric record uses 3 plus 5 items, so a totalSize of 8
			// ends the loop.
			while (size < totalSize) {
				String record = reader.readString();
				String entry = reader.readString();
				size += 2;
				if (entry.equals("method")) {
					int noOfFields = reader.readNodeStart(RESPONSE_ENTRIES);
					size++;
					int recordSize = 0;
					// Each group of three strings is one current, last and total triple, so 6
					// fields give two entries.
					while(recordSize < noOfFields/3) {
						String currentValue = reader.readString();
						String lastValue = reader.readString();
						String totalValue = reader.readString();
						recordSize++;
						this.entries.add(new JitStatisticsStringValueEntryInfo(namespace + "." + record, entry, currentValue, lastValue, totalValue));
					}
					reader.readNodeEnd(RESPONSE_ENTRIES);
				} else {
					long currentValue = reader.readLong();
					long lastValue = reader.readLong();
					long totalValue = reader.readLong();
					size += 3;
					this.entries.add(new JitStatisticsLongValueEntryInfo(namespace + "." + record, entry, currentValue, lastValue, totalValue));
				}
			}
			
			reader.readNodeEnd(RESPONSE_ENTRIES);
		}
		
		reader.readNodeEnd(RESPONSE_JITSTATISTICS);
		
		this.valid = true;
	}

	public static JitStatisticsInfo get() {
		try {
			return get(DiagProviderFactory.get());
		}
		catch (IOException e) {
			e.printStackTrace();
			return new JitStatisticsInfo();
		}
	}
	
	public static JitStatisticsInfo get(DiagProvider diagProvider) throws IOException {
		byte[] diagInfo = diagProvider.getDiagnosticInfo(getDiagRequest());
		if (diagInfo != null) {		
			return new JitStatisticsInfo(new DiagBufReader(diagInfo));
		}

		return new JitStatisticsInfo();
	}
	
 	public List getEntries() {
 		return this.entries;
 	}

	public boolean isValid() {
		return this.valid;
	}

	public String toString() {
		return "JitStatisticsInfo[" + 
		       "entries=" + this.entries.size() + 
		       "]";
	}
	
	private static byte[] getDiagRequest() {
		DiagBufWriter dout = new DiagBufWriter();
		dout.writeNodeStart(REQUEST_DIAGREQUEST);
		dout.writeString(REQUEST_JITSTATISTICS);
		dout.writeNodeEnd(REQUEST_DIAGREQUEST);
		return dout.close();
	}
}
