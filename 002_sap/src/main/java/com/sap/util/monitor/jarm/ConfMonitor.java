package com.sap.util.monitor.jarm;

import java.util.Properties;

/** This class provides the basic functions for configuring the monitor process.<br>
 *  All calls are forwarded to a delegate that is set by the JARM system.
 */ 

public class ConfMonitor {

  // Constants: UNDEF* are returned for parameters and objects that could not be determined properly
  //
  public final static long UNDEFTIME =    -1L ;
  /**
   * -1 and a single space mark values that could not be determined. Check for them before using a
   * result.
   */
  public final static int  UNDEFDATA =    -1; 
  public final static String UNDEFNAME =  " "; 
  //
  // defines for requestOverview definitions
  public final static int REQOVERVIEWNONE    =              0;	
  public final static int REQOVERVIEWALL     =              1;
  public final static int REQOVERVIEWHEADER  =              2;
  //
  // defines for component level definitions
  public final static int COMPLEVELBASIC    =               0;	
  public final static int COMPLEVELMEDIUM   =               1;
  public final static int COMPLEVELDETAIL   =               2;
  
  // definitions for RequestResult
  public static final int REQOK = 				            0;  // Request flawless
  /**
   * 0 means every started component was ended. The other codes report unpaired startComponent or
   * endComponent calls.
   */
  public static final int REQCOMPNOTCLOSED = 	            1;  // Component left open
  public static final int REQCOMPTOOMANYLOW  =              2; // endComponent without the corresponding start
  public static final int REQCOMPTOOMANYHIGH  =             3; // startComponent without the corresponding end
  
  // topList criteria definitions
  public static final int TOPGROSSTIME =                    0;  // topList is sorted by value with defined criterion
  public static final int TOPNETTIME =                      1;  // topList is sorted by value with defined criterion
  public static final int TOPOUTDATA =                      2;  // topList is sorted by value with defined criterion
  public static final int TOPCALLNUM =                      3;  // topList is sorted by value with defined criterion
  /**
   * The TOP* values are the criterion arguments of OverviewMonitor's top-list queries.
   */
  public static final int TOPACCGROSSTIME =                 4;

  // criteria definitions for component and user resets
  public static final int RESETALL =                        0;  // reset is done for all objects
  /**
   * The RESET* values are the criterion of OverviewMonitor.resetMonitorData.
   */
  public static final int RESETREQUESTS =                   1;  // reset is done for request tops
  public static final int RESETCOMPONENTS =                 2;  // reset is done for component tops
  public static final int RESETUSERS =                      3;  // reset is done for user tops
  
  /**
   * Plain mutable statics. Nothing in this class assigns them.
   */
  public static   int		  initNrSessionRequTops;    // numbers of request records saved by a session
  public static   int		  initNrTops; // number of top list items

  public static   int		  initMaxCompRet; // max number of returned component info's
  public static   int         initMaxUserRet; // max number of returned user info's
  
  /**
   * Package-private and null until setDelegates runs. Until then every forwarding method below
   * throws NullPointerException.
   */
  static   IConfMonitorDelegate delegate;

  // protected interface for JARM system initialization only
  protected static void  setDelegates (IConfMonitorDelegate cm_delegate,
		  TaskMonitor.ITaskMonitorDelegate tm_delegate,
		  OverviewMonitor.IOverviewMonitorDelegate om_delegate)
  {
	  // Fills all three facades in one call. TaskMonitor and OverviewMonitor have no setter of
	  // their own.
	  delegate = cm_delegate;
	  TaskMonitor.delegate=tm_delegate;
	  OverviewMonitor.delegate = om_delegate;
  }
  
  /**
   * Each static method forwards in one line, with no null check or fallback.
   */
  public static void setMonitorOn(){delegate.setMonitorOn();}
  public static void setMonitorOff(){delegate.setMonitorOff();}
  public static boolean getMonitorSwitch(){return delegate.getMonitorSwitch();}
  public static int getComponentLevel(){return delegate.getComponentLevel();}
  public static int getComponentTraceLevel(){return delegate.getComponentTraceLevel();}
  public static java.util.Properties getProperties(){return delegate.getProperties();}
  public static void setJ2eeProperties(java.util.Properties properties){
	  delegate.setJ2eeProperties(properties);
  }
  public static void setProperties(java.util.Properties properties){
	  delegate.setProperties(properties);
  }
  public static void setCompDescription(java.lang.String compName, java.lang.String description){
	  delegate.setCompDescription(compName, description);
  }
  public static void setCompProps(java.lang.String compName, com.sap.util.monitor.jarm.ICompProperties properties){
	  delegate.setCompProps(compName, properties);
  }
  /**
   * The boolean result comes straight from the delegate.
   */
  public static boolean registerDataRecipient(com.sap.util.monitor.jarm.IJarmDataRecipient dataRecipient){
     return delegate.registerDataRecipient(dataRecipient);
  }
  public static boolean deRegisterDataRecipient(com.sap.util.monitor.jarm.IJarmDataRecipient dataRecipient){
      return delegate.deRegisterDataRecipient(dataRecipient);
  }
  
  /**
   * The static methods above map one to one onto these methods.
   */
  public interface IConfMonitorDelegate {
	  // properties, configuration monitor
	  public void setCompDescription(String compName, String description);
	  public void setCompProps(String compName, com.sap.util.monitor.jarm.ICompProperties properties);
	  public boolean registerDataRecipient(com.sap.util.monitor.jarm.IJarmDataRecipient dataRecipient);
	  public boolean deRegisterDataRecipient(com.sap.util.monitor.jarm.IJarmDataRecipient dataRecipient);
	  // properties, request monitor
	  public void setMonitorOn();
	  public void setMonitorOff();
	  public boolean getMonitorSwitch();
	  public int getComponentLevel();
	  public int getComponentTraceLevel();
	  public java.util.Properties getProperties();
	  public void setJ2eeProperties(java.util.Properties properties);
	  public void setProperties(java.util.Properties properties);
  }
}
