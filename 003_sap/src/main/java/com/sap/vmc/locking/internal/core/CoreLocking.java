package com.sap.vmc.locking.internal.core;

import com.sap.bc.krn.enqu.EnquException;
import com.sap.bc.krn.enqu.EnquLocktableEntry;
import com.sap.bc.krn.enqu.EnquLocktableGranule;
import com.sap.bc.krn.enqu.EnquWaitTimeCal;

/**
 * The lock operations of the enqueue server: set, release and read locks by owner, lock
 * object name and argument granules.
 */
public interface CoreLocking {

	/**
	 * Executes a lock operation and returns the enqueue return code.
	 */
	public int lockOp(char opCode, int opCode2, boolean synchronize, String user, String userVb,
		char userType, String client, String uname, String tcode, String objname,
		EnquLocktableGranule[] argArray) throws EnquException;

	/**
	 * Executes a lock operation, retrying a collision until the timeout (milliseconds) is over.
	 */
	public void lockOpTimeout(char opCode, int opCode2, boolean synchronize, String user,
		String userVb, char userType, String client, String uname, String tcode, String objname,
		EnquLocktableGranule[] argArray, int timeout, EnquWaitTimeCal waitTimeCal) throws EnquException;

	/**
	 * Reads the lock entries that match the client, user, lock object name and argument.
	 */
	public EnquLocktableEntry[] getList(String client, String uname, String name, String arg)
		throws EnquException;

	/**
	 * Returns a new owner id.
	 */
	public String getOwnerID() throws EnquException;

	/**
	 * Returns the owner ids of the given user type; an enqueue server failure surfaces as
	 * EnquException.
	 */
	public String[] getOwnerIDs(int userType) throws EnquException;
}
