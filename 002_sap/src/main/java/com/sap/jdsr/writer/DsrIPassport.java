/*
 * Declares access to a binary passport: readers for its text and numeric fields, writers for the
 * trace flag and connection data, and named trace-level bit values.
 */
package com.sap.jdsr.writer;

public interface DsrIPassport
{
	/**
	 * Each trace level is a distinct power of two, so levels combine with OR into the 16-bit value
	 * that setTraceFlag takes.
	 */
	public static final int sapTraceLevel_Sql = 1;
	public static final int sapTraceLevel_Buffer = 2;
	public static final int sapTraceLevel_Enqueu = 4;
	public static final int sapTraceLevel_Rfc = 8;
	public static final int sapTraceLevel_Permission = 16;
	public static final int sapTraceLevel_Free = 32;
	public static final int sapTraceLevel_cFunction = 64;
	public static final int sapTraceLevel_AbapTrace = 128;
	public static final int sapTraceLevel_AbapCondens0 = 256;
	public static final int sapTraceLevel_AbapCondens1 = 512;
	/**
	 * 1024 is bit 10, which is bit 2 of the high byte that isSATSetInTraceFlag tests in the
	 * factory's implementation.
	 */
	public static final int sapTraceLevel_SATTrace = 1024;

	public abstract boolean isValid();

	public abstract boolean setByNetPassport(byte[] netPassport);

	public abstract byte[] getNetPassport();

	public abstract String getTransId();

	public abstract void setTraceFlag(int flag);

	public abstract boolean isSATSetInTraceFlag();
	
	public abstract int getTraceFlag();
	
	public abstract int getService();

	public abstract int getActionType();

	public abstract String getCompName();

	public abstract String getPrevCompName();

	public abstract String getAction();

	public abstract String getUserId();

	public abstract void clear();

	public abstract void setConnectionCounter(int connectionCounter);

	public abstract int getConnectionCounter();

	public abstract void setConnectionIdBytes(byte[] connectionId);

	public abstract byte[] getConnectionIdBytes();

	public abstract String getClientNumber();

	public abstract String getConnectionIdHex();

	public abstract String getRootContextIdHex();

	public abstract byte[] getRootContextIdBytes();

}
