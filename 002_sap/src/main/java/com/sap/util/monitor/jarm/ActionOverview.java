/*
 * Serializable holder of a timestamp, text and component name for one action.
 */
package com.sap.util.monitor.jarm;

import java.io.Serializable;

public class ActionOverview implements Serializable
{
  public long actionTS;
  public String actionText;
  public String actionCompName;
}
