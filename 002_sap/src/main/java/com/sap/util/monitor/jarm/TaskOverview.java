package com.sap.util.monitor.jarm;

import java.io.Serializable;

/**
 * A task of a request and the components it ran.
 */
public class TaskOverview implements Serializable
{
  public String taskName;
  public int taskStatus;
  public long taskTS;
  public long taskTime;
  public int taskOutData;
  /**
   * No constructor sets this, so it may be null.
   */
  public CompSingleOverview[] compOverview;
}
