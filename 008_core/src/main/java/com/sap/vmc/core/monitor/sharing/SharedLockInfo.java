package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Provides access to accounting values of a shared lock.
 */
public class SharedLockInfo {
	private String fullName;
    /**
     * Final and protected, so subclasses can read it. It is assigned exactly once, in the
     * constructor.
     */
    protected final boolean isGcScanned;
	private String domainName;
    private String name;

	
	/**
	 * Reads one SHAREDLOCK node: the full name and its GC scan flag. The name parts are derived
	 * only after the node has been closed.
	 */
	SharedLockInfo(DiagBufReader in) throws IOException {
		in.readNodeStart("SHAREDLOCK");
		fullName = in.readString();
		isGcScanned = in.readBoolean();		
		in.readNodeEnd("SHAREDLOCK");
        // the encoded lock name starts three characters after the last '/'
        name = SharingDomain.decode(fullName.substring(fullName.lastIndexOf('/') + 3));
        // Everything before the last '/' is the domain name. Example: "a/b/xyzK" gives domain
        // "a/b", and the decoded part starts at "K".
        domainName = fullName.substring(0, fullName.lastIndexOf('/'));
	}


	/**
	 * Gets the name of the domain in which this lock was created.
	 * 
	 * @return the name of the sharing domain in which this shared lock 
	 *         was created.
	 */
	public String getDomainName() {
		return domainName;
	}
	
	
	/**
	 * Gets the lock name, i.e. the string that was used as lock key.
	 * 
	 * @return the key specifying this lock.
	 */
	public String getName() {
		return name;
	}

	public String toString() {
		return "SharedLockInfo[domainName=" + domainName + ", name=" + name + "]";
	}
}
