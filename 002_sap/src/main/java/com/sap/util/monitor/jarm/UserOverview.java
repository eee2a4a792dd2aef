package com.sap.util.monitor.jarm;

import java.io.Serializable;

/**
 * The requests of one user since the last reset.
 */
public class UserOverview implements Serializable
{
  public String userName;
  /**
   * First and last request timestamps of the user since the reset.
   */
  public long userFirstTS;
  public long userLastTS;
  public int userAccNr;
  public long userAccTime;
  public long userAvgTime;
}
