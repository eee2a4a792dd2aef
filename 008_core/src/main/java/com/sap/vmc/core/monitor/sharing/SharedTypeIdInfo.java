package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * SharedTypeIdInfo contains the information retrieved from the type pool
 * related to a particular type ID.  It provides information about the internal
 * ID for a particular field, method or member name.
 */

public class SharedTypeIdInfo {

	private int typeId;	// Internal ID value for this type
	private String name;		// Name of the member/field/whatever
	private String groupName;   // Name of the type group (one of field, method or member)	
	
	/**
	 * The type ID is read before the name, and there is no node wrapper per entry; the group name
	 * is supplied by the caller, not read from the stream.
	 */
	SharedTypeIdInfo(DiagBufReader dbr, String groupName) throws IOException {
		typeId = dbr.readInt();
		name = dbr.readString();
		this.groupName = groupName;
	}
	
	/**
	 * Returns the internal ID for this type
	 *
	 * @return the internal ID for this type
	 */
	public int getTypeId() {
		return(typeId);
	}

	/**
	 * Returns the name of the member corresponding to this type ID
	 *
	 * @return the name of the member corresponding to this type ID
	 */
	public String getName() {
		return(name);
	}

	/**
	 * Returns the group name (field, method or member) for this type
	 *
	 * @return the group name (field, method or member) for this type
	 */
	public String getGroupName() {
		return(groupName);
	}
    
    /**
     * Returns the string value of the SharedTypeIdInfo object
     */
    public String toString() {
        return("SharedTypeIdInfo" + "(" + groupName + ")[typeId=" + typeId
            + ", name=" + name + "]");
    }
}
