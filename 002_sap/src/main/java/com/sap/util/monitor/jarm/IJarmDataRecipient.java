package com.sap.util.monitor.jarm;

/**
 * Registered through ConfMonitor.registerDataRecipient. RECIPIENTTYPELOGGER (0) is the only
 * recipient type defined here.
 */
public interface IJarmDataRecipient
{
	/**
	 * Identifier for 'Recipient types' 
	 */
	public final static int RECIPIENTTYPELOGGER  = 0;
	
	/**
	 * Answer with identifier for a 'Recipient type' 
	 */
	public int getRecipientType();
	
	/**
	 * Passes the request record to the recipient at request end.
	 */
	public void notifyAtRequestEnd( RequestOverview reqOverview );
	
	/**
	 * check recipients trace setting for a user and request
	 */
	public boolean isTraceOn( String user, String applReqUID );
	 
	/**
	 * check recipients trace setting for a user and request
	 *
	 * @param user
	 * @param requestName
	 * @param startedAt
	 * @param minExecutionTime
	 */
    public boolean isTraceOn(String user, String requestName, long startedAt, int minExecutionTime);
}
