package com.sap.vmc.monitoring.tree;

import com.sap.mona.api.MonitoringNode;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.monitoring.MonitorNodeCreateException;
import com.sap.vmc.monitoring.VMCMonitorException;
import com.sap.vmc.monitoring.shared.DeltaCounter;
import com.sap.vmc.monitoring.shared.FrequencyCalculator;

/**
 * This is the base monitor class for all monitors which report per-request
 * based values.
 */
public abstract class RequestMonitor extends AbstractMonitor
{
  /** A name base for all request monitors */
  protected final static String MONITOR_NAME_BASE = " Container";
  /** The monitor specific name for use in log entries */
  protected String MONITOR_NAME;
  
  /** the shared calulator instance for the request rate attribute */
  protected FrequencyCalculator requestRateCalculator;
  
  /** Access to the shared calculator for the request processing time */
  protected DeltaCounter processingTimeDelta;
  
  /**
   * Constructor for the request based monitor.
   *
   * @param parent monitoring node of the parent instance
   * @param inactivityTime the VM inactivity timeout value
   * @throws VMCMonitorException if the shared storage cannot be accessed
   */
  protected RequestMonitor(MonitoringNode parent, int inactivityTime) throws VMCMonitorException
  {
    super(parent, inactivityTime);
    // The current time is turned from milliseconds into microseconds, the unit the rate calculator
    // window below is also given in.
    long initialTime = System.currentTimeMillis() * 1000;
    
    try
    {
      // The 60000000 window is 60 seconds in microseconds; MONITOR_NAME is read here during
      // superclass construction, before a subclass constructor body can assign it.
      requestRateCalculator = storageManager.getSharedRateCalculator(
          "shared", 
          MONITOR_NAME + ".RequestRate", 
          60000000L, 
          0L, 
          initialTime, 
          false);
      MappableSharedClosure processingTimeClosure = 
        storageManager.getMappableSharedStorage(
            "shared", 
            MONITOR_NAME + ".requestProcTime");
      // Mapping returns null when the shared storage has not been created yet, so the first
      // monitor creates the counter and maps it again.
      processingTimeDelta = (DeltaCounter)processingTimeClosure.map();
      if (processingTimeDelta == null)
      {
        processingTimeClosure.create(new DeltaCounter(false));
        processingTimeDelta = (DeltaCounter)processingTimeClosure.map();
      }
    }
    catch (NotShareableException notEx)
    {
      // A storage that cannot be shared turns into a node creation failure, so the monitor is not
      // built without its shared counters.
      throw new MonitorNodeCreateException(MONITOR_NAME, notEx);
    } 
  }
}
