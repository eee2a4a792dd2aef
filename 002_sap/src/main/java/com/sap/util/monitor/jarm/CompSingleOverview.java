package com.sap.util.monitor.jarm;

import java.io.Serializable;
import java.util.Properties;

/**
 * One run of a component within a task of a request.
 */
public class CompSingleOverview implements Serializable
{
  public String compName;
  public String compDescr;
  public int level;
  public long compStartTS;
  public long compGrossTime;
  public long compNetTime;
  public int compOutData;
  public Properties compProps;
  /**
   * Serializable, so every field, ActionOverview included, must be serializable for the object to
   * be serialized.
   */
  public ActionOverview[] actionOverview;
}
