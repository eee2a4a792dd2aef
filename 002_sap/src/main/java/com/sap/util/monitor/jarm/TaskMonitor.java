package com.sap.util.monitor.jarm;

/** Provides the request monitor for a user and request.
 * The call is forwarded to a delegate that is set by the JARM system.
 */

public class TaskMonitor {
  
  /**
   * Set through ConfMonitor.setDelegates. Before that, getRequestMonitor throws
   * NullPointerException.
   */
  static ITaskMonitorDelegate delegate;	
	
  public static IMonitor getRequestMonitor(String userName, String reqDescription) {
	 return delegate.getRequestMonitor(userName, reqDescription);
  }
	  
  public interface ITaskMonitorDelegate {
	public IMonitor getRequestMonitor(String userName, String reqDescription);	  
  } 
	
}
