package com.sap.util.monitor.jarm;

/** This class provides the query and analyzing functions for the global monitor process.<br>
 *  All calls are forwarded to a delegate that is set by the JARM system.
 */
 
public class OverviewMonitor {

  /**
   * Package-private and assigned by ConfMonitor.setDelegates. Every method here throws
   * NullPointerException before that call.
   */
  static IOverviewMonitorDelegate delegate;
  
  public static ApplThreadOverview[] getApplThreads(){
	  return delegate.getApplThreads(); 
  }
  
  /**
   * Arguments pass through unchanged. criterion takes a ConfMonitor TOP* value, and nothing here
   * checks it or maxResults.
   */
  public static RequestOverview[] getTopRequests(int retOverview, int criterion,
  												 String namePattern, int maxResults) {
	  return delegate.getTopRequests(retOverview, criterion, namePattern, maxResults);  
  }
	  
  /**
   * returns the summary of requests
   */
  public static RequestSummary getSummaryOfRequests(){
	  return delegate.getSummaryOfRequests();
  }
  
  /** Provides access to ComponentMonitor top information.
   * @param criterion	defines, what statistical value is selected as top list criterium.
   * 					Possible values are: TOPGROSSTIME, TOPNETTIME, TOPCALLNUM, TOPOUTDATA.
   * @param namePattern	component name pattern
   * @param maxResults	restricts the number of returned top objects.
   * @return ComponentOverview[]	a list of ComponentOverview objects
   */
  public static ComponentOverview[] getTopComponents(int criterion, String namePattern,
                                                     int maxResults) {
	  // The result is whatever the delegate returns; there is no filtering or copying here.
	  return delegate.getTopComponents(criterion, namePattern, maxResults);
  }


  /** Provides access to ComponentMonitor information.
   * @param namePattern	component name pattern
   * @param maxResults	restricts the number of returned objects. 
   * @return ComponentOverview[]	a list of <ComponentOverview> objects
   */
  public static ComponentOverview[] getComponents(String namePattern, int maxResults) {
	  // Unlike getTopComponents, this takes no criterion, so no sort order is requested.
	  return delegate.getComponents(namePattern, maxResults);
  }


  /** Provides access to user top information.
   * @param criterion	defines, what statistical value is selected as top list criterium.
   * 					Possible values are: TOPGROSSTIME, TOPNETTIME, TOPCALLNUM, TOPOUTDATA.
   * @param namePattern	user name pattern
   * @param maxResults	restricts the number of returned top objects.
   * @return UserOverview[]	a list of UserOverview objects
   */
  public static UserOverview[] getTopUsers(int criterion, String namePattern, int maxResults) {
	  return delegate.getTopUsers(criterion, namePattern, maxResults);
  }
  

  /** Resets monitor statistic data.
   * @param criterion, criterium to select the reseted objects, as defined in constants. 
   */
  public static  void resetMonitorData(int criterion){
	  // criterion is a ConfMonitor RESET* value: 0 all, 1 requests, 2 components, 3 users.
	  delegate.resetMonitorData(criterion);
  }

  /**
   * Each static method above forwards to the matching method here with the same arguments.
   */
  public interface IOverviewMonitorDelegate {
	  
	  public  ApplThreadOverview[] getApplThreads();
	  
	  // ReqOverview
	  public  RequestOverview[] getTopRequests( int retOverview, int criterion,
                String namePattern, int maxResults);
	  
	  // SummaryOfAllRequests
	  public RequestSummary getSummaryOfRequests();
	  
	  // CompOverview
	  public  ComponentOverview[] getTopComponents( int criterion, 
			  String namePattern, int maxResults);
	  public  ComponentOverview[] getComponents( String namePattern, int maxResults);

	  
	  public  UserOverview[] getTopUsers( int criterion, String namePattern, int maxResults);
	  
	  // administration
	  public  void resetMonitorData( int criterion);

  }
  
}
