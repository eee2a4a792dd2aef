package com.sap.vmc.cms.admin;

/**
 * Interface for CMT. Any user of CMT is to use this interface to interact with
 * the CMT framework. The interface allows to append CMS record into the CMS
 * repository and retrieve request information. CMS controller is a Singleton
 * so methods should be called on
 * <code>CMSControllerFactory.getInstance()</code>
 **/
public interface CMSController {

	/**
	 * Starts request data for the given application and transaction instance; endRequest closes
	 * it.
	 */
	public abstract void beginRequest(String applicationName,
			String applicationInstanceName, String transactionInstanceName);

	public abstract void endRequest();

	public abstract void resetData();

	public abstract String getUserName();

	public abstract String getRequestName();

	public abstract String getSessionId();

	public abstract boolean isEnabled();

	/**
	 * Records carry their own processing layer as an int; this is the controller-wide value.
	 */
	public abstract void setProcessingLayer(int layer);

	public abstract int getProcessingLayer();

	public abstract void appendRecord(CMSRecord record);
}
