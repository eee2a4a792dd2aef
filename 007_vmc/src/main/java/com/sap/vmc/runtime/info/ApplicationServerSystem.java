package com.sap.vmc.runtime.info;

/**
 * Identifies the server system as a whole rather than a single instance.
 */
public interface ApplicationServerSystem {
	/**
	 * returns the system identifier (SID) of the application server system
	 * @return SID
	 */
	String getSystemID();
	
	/**
	 * returns the actual release of the application server system kernel
	 * @return kernel revision
	 */
	String getKernelRelease();

}
