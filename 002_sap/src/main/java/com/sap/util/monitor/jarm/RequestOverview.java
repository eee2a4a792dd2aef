package com.sap.util.monitor.jarm;

import java.io.Serializable;

/**
 * A finished request: its header, the component with the highest net time
 * and output data, and its tasks.
 */
public class RequestOverview implements Serializable
{
  /**
   * Plain public fields without checks: any of them may be null or zero if the producer leaves it
   * unset.
   */
  public String userName;
  public String reqName;
  public String reqDescr;
  public int reqStatus;
  public long reqTS;
  public long reqTime;
  public int reqOutData;
  public int reqComp;
  public int reqCompLevel;
  public String compNetTimeName;
  public long compNetTime;
  public String compOutDataName;
  public int compOutData;
  public TaskOverview[] taskOverview;
}
