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
 * SharedTypePoolInfo represents the information, retrieved via a DiagProvider, about 
 * the state of the shared type pool.  Type pool information comes in three parts: 
 * field types, method types and member names.
 */

public class SharedTypePoolInfo {
    
    private SharedTypeIdInfo[] fieldTypes;     // Information about all field types
    private SharedTypeIdInfo[] methodTypes;    // Information about all method types
    private SharedTypeIdInfo[] memberNames;    // Information about all member names

    /**
     * This empty instance is used when the data is malformed or missing, so length-based callers
     * such as toString still work.
     */
    private SharedTypePoolInfo() {
    	fieldTypes = new SharedTypeIdInfo[0];
    	methodTypes = new SharedTypeIdInfo[0];
    	memberNames = new SharedTypeIdInfo[0];
    }

    // Each entry consists of two values (type ID and name), hence the division by 2
    SharedTypePoolInfo(DiagBufReader dbr) throws IOException {	
    	// The three groups must be read in the fixed order of fields, methods, then members, each
    	// closed by its end tag.
    	dbr.readNodeStart("SHAREDTYPEPOOL");
    	// The node count covers values, not entries; for example a count of 8 gives 4 entries of
    	// ID plus name. An odd count drops the last value, which then makes the end-tag check
    	// fail.
    	fieldTypes = new SharedTypeIdInfo[dbr.readNodeStart("FIELDTYPES") / 2];
    	for(int i = 0; i < fieldTypes.length; i++) {
	    fieldTypes[i] = new SharedTypeIdInfo(dbr, "field");
    	}
    	dbr.readNodeEnd("FIELDTYPES");
    	methodTypes = new SharedTypeIdInfo[dbr.readNodeStart("METHODTYPES") / 2];
    	for(int i = 0; i < methodTypes.length; i++) {
	    methodTypes[i] = new SharedTypeIdInfo(dbr, "method");
    	}
    	dbr.readNodeEnd("METHODTYPES");
    	memberNames = new SharedTypeIdInfo[dbr.readNodeStart("MEMBERNAMES") / 2];
    	for(int i = 0; i < memberNames.length; i++) {
	    memberNames[i] = new SharedTypeIdInfo(dbr, "member");
    	}
    	dbr.readNodeEnd("MEMBERNAMES");
    	dbr.readNodeEnd("SHAREDTYPEPOOL");
    }

    /**
     * Get the type pool info for the local application
     *
     * @param includeROM     Whether to include top-level ROM constraints in
     *                       the results.
     * @return The type pool info, with all static diagnostic information
     *         represented as Java objects.  This is transient information
     *         and it does not represent the full state of the type pool as 
     *         a whole.   
     */
    public static SharedTypePoolInfo get(boolean includeROM) {
        try {
    	    // IOException is logged and turned into an empty pool, so this overload never throws.
    	    return(get(DiagProviderFactory.get(), includeROM));
        }
        catch(IOException ex) {
        	Tracer tracer = TracerFactory.getTracer(SharedTypePoolInfo.class);
    	
    	    tracer.error("Received malformed shared type pool info: ", ex);
    	    return(new SharedTypePoolInfo());
        }
    }

    /** 
     * Get the type pool info for the given VM.
     * 
     * @return The type pool info, with all static diagnostic information
     *         represented as Java objects.  This is transient information
     *         and it does not represent the full state of the type pool as 
     *         a whole.   
     * @throws IOException If unable to interpret received diagnostic
     *         information.
     */
    public static SharedTypePoolInfo get(DiagProvider vm, boolean includeROM) throws IOException {
        byte[] response = vm.getDiagnosticInfo(getDiagRequest(includeROM));
        
        if(response != null) {
            return(new SharedTypePoolInfo(new DiagBufReader(response)));
        }
        else {
            // A null response is treated like an empty pool rather than as an error.
            return(new SharedTypePoolInfo());
        }
    }

    private static byte[] getDiagRequest(boolean includeROM) {
        DiagBufWriter dout = new DiagBufWriter();
		
        dout.writeNodeStart("DIAGREQUEST");
        dout.writeString("sharedPool.typePool");
        // The ROM flag follows the selector string inside the request node.
        dout.writeBoolean(includeROM);
        dout.writeNodeEnd("DIAGREQUEST");

        return(dout.close());
    }

    /**
     * Returns all field types for this type pool
     *
     * @return all field types for this type pool
     */
    public SharedTypeIdInfo[] getFieldTypes() {
	return(fieldTypes);
    }

    /**
     * Returns all method types for this type pool
     *
     * @return all method types for this type pool
     */
    public SharedTypeIdInfo[] getMethodTypes() {
	return(methodTypes);
    }

    /**
     * Returns all member names for this type pool
     *
     * @return all member names for this type pool
     */
    public SharedTypeIdInfo[] getMemberNames() {
	return(memberNames);
    }

	/**
	 * Returns the string value of the type pool statistics
	 */
	public String toString() {
		return("SharedTypePoolInfo[fieldTypes=" + fieldTypes.length
			+ ", methodTypes=" + methodTypes.length
			+ ", memberNames=" + memberNames.length
			+ "]");
	}

    /**
     * Outputs the contents of the type pool
     *
     * @param p the PrintStream to receive the output
     */
    public void dumpTo(PrintStream p) {

		p.println(this);
		p.println("  Field Types");
		// Entries are printed in stream order with an indent under each group heading.
		for (int i = 0; i < fieldTypes.length; i++)
			p.println("    " + fieldTypes[i]);
		p.println("  Method Types");
		for (int i = 0; i < methodTypes.length; i++)
			p.println("    " + methodTypes[i]);
		p.println("  Member Names");
		for (int i = 0; i < memberNames.length; i++)
			p.println("    " + memberNames[i]);
    }

}
