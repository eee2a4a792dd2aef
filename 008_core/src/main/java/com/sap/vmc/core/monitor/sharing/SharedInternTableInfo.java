package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * This class gets the content of the shared Intern table.
 */
public class SharedInternTableInfo {
	/**
	 * Parallel arrays: isGcScanned[i] belongs to strings[i], and both always have the same length.
	 */
	private String[] strings;
	private boolean[] isGcScanned;
    
	/**
	 * Empty arrays instead of null, so toString and dumpTo work on the empty instance.
	 */
	private SharedInternTableInfo() {
        strings = new String[0];
        isGcScanned = new boolean[0];
	}
    
	/**
	 * The node count counts items, and each entry is two of them. Example: a count of 6 means 3
	 * entries. An odd count drops the last half entry from the array size.
	 */
	SharedInternTableInfo(DiagBufReader in) throws IOException {
		// each entry consists of a string and its GC scan flag
		strings = new String[in.readNodeStart("SHAREDINTERNTABLE") / 2];
		isGcScanned = new boolean[strings.length];
		for (int i = 0; i < strings.length; i++) {
			// String and flag alternate per entry. Swapping these two reads would misparse every
			// entry after the first.
			strings[i] = in.readString();
			isGcScanned[i] = in.readBoolean();
		}
		
		in.readNodeEnd("SHAREDINTERNTABLE");
	}


    /**
     * Returns the content of the Intern table.
     * 
     * Calls {@link #get(DiagProvider, boolean)} with the default DiagProvider.
     * 
     * If the attempt to get Intern table information fails, an empty
     * Intern table information is returned.
     *  
     * @param includeROM <code>true</code> if <code>ROM=true</code> strings
     *            should be included as well
     * @return object containing the current intern table data contents.
     * 
     * @see SharedInternTableInfo#get(DiagProvider, boolean)
     * @see SharedInternTableInfo#getStrings()
     */
	public static SharedInternTableInfo get(boolean includeROM) {
        // IOExceptions are logged and replaced by an empty table, so this overload never throws
        // them.
        try {
            return get(DiagProviderFactory.get(), includeROM);
        }
        catch (IOException ex) {
            Tracer tracer = TracerFactory.getTracer(SharedInternTableInfo.class);
            tracer.error("Received malformed shared intern table info: ", ex);
            return new SharedInternTableInfo();
        }
	}


    /**
     * Returns the content of the Intern table.
     *  
     * If no diagnostic information is available, an empty
     * Intern table information is returned.
     *  
     * @param diagProvider {@link com.sap.vmc.core.monitor.DiagProvider} instance
     * @param includeROM <code>true</code> if <code>ROM=true</code> strings
     *            should be included as well
     * @return object containing the current intern table data contents.
     * 
     * @see SharedInternTableInfo#get(boolean)
     * @see SharedInternTableInfo#getStrings()
     */
	public static SharedInternTableInfo get(DiagProvider diagProvider, boolean includeROM) throws IOException {
        // A null reply gives an empty table, not null.
        byte[] rawStrings = diagProvider.getDiagnosticInfo(getDiagRequest(includeROM));
        if (rawStrings != null)
            return new SharedInternTableInfo(new DiagBufReader(rawStrings));
        else
            return new SharedInternTableInfo();
	}


	
	/**
	 * Retrieves a list of all strings that are currently contained
	 * in the shared Intern table.
	 * 
	 * @return the list of all strings in the shared pool.
	 */
	public String[] getStrings() {
		// Returns the internal array itself, not a copy.
		return strings;
	}


	/**
	 * Shows only the number of strings; use dumpTo for the list.
	 */
	public String toString() {
		return "SharedInternTableInfo[strings=" + strings.length + "]";
	}
    
    /**
     * For debug purposes. Prints out a string list.
     */
	public void dumpTo(PrintStream p) {
        p.println(this);
		for (int i = 0; i < strings.length; i++) {
			p.println("  SharedInternString[" + strings[i] + "]");
		}
	}

		
	
	/**
	 * The includeROM flag follows the request key and is read by the provider in that order.
	 */
	private static byte[] getDiagRequest(boolean includeROM) {
		DiagBufWriter out = new DiagBufWriter();
		out.writeNodeStart("DIAGREQUEST");
		out.writeString("sharedPool.internTable");      // request key
        out.writeBoolean(includeROM);
		out.writeNodeEnd("DIAGREQUEST");
		return out.close();
	}
}
