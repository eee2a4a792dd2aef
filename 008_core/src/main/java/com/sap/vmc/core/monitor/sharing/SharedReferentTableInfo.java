package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.monitor.DiagProvider;
import com.sap.vmc.core.monitor.DiagProviderFactory;
import com.sap.vmc.util.diag.DiagBufReader;
import com.sap.vmc.util.diag.DiagBufWriter;

import java.io.IOException;

/**
 * SharedReferentTableInfo represents the information, retrieved via a 
 * DiagProvider, about the shared memory manager's referent table, i.e. the 
 * IDs and names of the referents it holds.
 */
public class SharedReferentTableInfo {
    private final SharedReferentInfo[] mReferents;
    
    /**
     * Creates a simple <code>SharedReferentTableInfo</code> instance with 
     * no referents.  The instance will be used for representing an error 
     * condition during construction of table info from a diagnostic provider.
     */
    private SharedReferentTableInfo() {
        // The empty array keeps getReferents and toString free of null checks when the table could
        // not be read.
        mReferents = new SharedReferentInfo[0];
    }
    
    /**
     * Creates a <code>SharedReferentTableInfo</code> from content of the 
     * <code>DiagBufReader</code>.
     * 
     * @param dbr the <code>DiagBufReader</code> to read from.
     * @throws IOException if the content of <code>DiagBufReader</code> is 
     *              malformed.
     */
    SharedReferentTableInfo(DiagBufReader dbr) throws IOException {
        int count;
        
        // The count returned by the start node is taken as the number of referent entries, each
        // read as its own nested node.
        count = dbr.readNodeStart("SHAREDREFERENTTABLE");
        
        mReferents = new SharedReferentInfo[count];
        // A count of zero gives an empty table, and the end tag is still required.
        for(int i = 0; i < count; i++) {
            mReferents[i] = new SharedReferentInfo(dbr);
        }
        
        dbr.readNodeEnd("SHAREDREFERENTTABLE");
    }
    
    /**
     * Get the shared referent table info of the local VM.
     * 
     * @return The shared referent table info of the local VM.
     */
    public static SharedReferentTableInfo get() {
        try {
            // Parse errors are logged and turned into an empty table instead of being passed on to
            // the caller.
            return(get(DiagProviderFactory.get()));
        }
        catch(IOException exc) {
            Tracer tracer = TracerFactory.getTracer(SharedReferentTableInfo.class);
            
            tracer.error("Received malformed shared referent table info: ", exc);
        }
        
        // This line is reached only through the catch block, because the try block always returns.
        return(new SharedReferentTableInfo());
    }
    
    /** 
     * Get the shared referent table info of the given VM.
     * 
     * @return The shared referent table info of the given VM.
     * @throws IOException If unable to interpret received diagnostic
     *         information.
     */
    public static SharedReferentTableInfo get(DiagProvider vm) throws IOException {
        DiagBufWriter dbw = new DiagBufWriter();
        
        dbw.writeNodeStart("DIAGREQUEST");
        dbw.writeString("sharedPool.referentTable");
        dbw.writeNodeEnd("DIAGREQUEST");
        
        // The request holds only the selector string; the reply is parsed with the same node
        // structure that is checked in the constructor.
        byte[] response = vm.getDiagnosticInfo(dbw.close());
        
        if(response != null) {
            return(new SharedReferentTableInfo(new DiagBufReader(response)));
        }
        else {
            return(new SharedReferentTableInfo());
        }
    }
    
    /**
     * Returns the individual referents maintained by the shared memory manager.
     * 
     * @return the individual referents maintained by the shared memory manager.
     */
    public SharedReferentInfo[] getReferents() {
        // The internal array itself is returned, so changes made by the caller show through in
        // this object.
        return(mReferents);
    }
    
    /**
     * Returns a string representation of the shared referent table.
     * 
     * @return a string representation of the shared referent table.
     */
    public String toString() {
        return("SharedReferentTableInfo[referents = " + mReferents.length + "]");
    }
}
