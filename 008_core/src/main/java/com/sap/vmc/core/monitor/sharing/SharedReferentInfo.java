package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * SharedReferentInfo represents a particular referent in the referent table
 * managed by the shared memory manager.
 */

public class SharedReferentInfo {
    private final long mId;     // ID of the referent
    private final String mName; // Resource name string

    /**
     * Creates a <code>SharedReferentInfo</code> from content of the <code>DiagBufReader</code>.
     * 
     * @param dbr the <code>DiagBufReader</code> to read from.
     * @throws IOException if the content of <code>DiagBufReader</code> is malformed.
     */
    SharedReferentInfo(DiagBufReader dbr) throws IOException {
        // The node tags must match what the provider writes, and the ID is read before the name;
        // changing either order breaks parsing.
        dbr.readNodeStart("SHAREDREFERENT");
        mId = dbr.readLong();
        mName = dbr.readString();
        dbr.readNodeEnd("SHAREDREFERENT");
    }
    
    /**
     * Returns the ID of the referent.
     * 
     * @return the ID of the referent.
     */
    public long getId() {
        return(mId);
    }
    
    /**
     * Returns the name of the referent.
     * 
     * @return the name of the referent.
     */
    public String getName() {
        return(mName);
    }
    
    /**
     * Returns a string representation.
     * 
     * @return a string representation.
     */
    public String toString() {
        // StringBuffer is used for building the text; a null name appears as "null".
        StringBuffer buf = new StringBuffer();
        
        buf.append("SharedReferentInfo[ID = ").append(mId);
        buf.append(", name = ").append(mName);
        buf.append("]");
        
        return(buf.toString());
    }
}
