package com.sap.util.monitor.jarm;

import java.io.Serializable;

public class ApplThreadOverview implements Serializable
{
  public Thread 		myThread;		  // application thread object
  public String			threadName;		// application thread name
  public long			firstTaskTS;		// first task timestamp
  public long			taskTime;		// task time
  public long			sumTaskTime;		// task time (sum)
  public long			compTime;		// component time
  public long			reqTime;		// request time

  public boolean		active;			// thread active
  public String   		compName;
  public String 		action;
  public String 		userName;
  public String 		reqName;
  public String 		taskName;
  
  /** orders by thread name */
  public int compare(Object o1, Object o2) {
   // Other types throw ClassCastException. A null threadName on either side throws
   // NullPointerException.
   ApplThreadOverview applThr1= (ApplThreadOverview) o1;
   ApplThreadOverview applThr2= (ApplThreadOverview) o2;
   return applThr1.threadName.compareTo(applThr2.threadName);
  }
  
  /**
   * Equality uses only threadName, matching hashCode below.
   */
  public boolean equals(Object o) {
	 ApplThreadOverview  applThr= (ApplThreadOverview)o;
	 return threadName.equals(applThr.threadName);
  }
	
  public int hashCode() {
	    // A null thread name hashes to 0.
	    return threadName == null ? 0 : threadName.hashCode();
  }

}
