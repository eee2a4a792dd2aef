package com.sap.util.monitor.jarm;

import java.io.Serializable;
import java.util.Properties;

/**
 * The runs of one component since the last reset, accumulated and averaged.
 */
public class ComponentOverview implements Serializable
{
  /**
   * Plain public fields: nothing here keeps the averages in step with the accumulated values they
   * derive from.
   */
  public String compName;
  public String compDescr;
  public int compAccNr;
  public int compAccGrossTimeFilled;
  public int compAccNetTimeFilled;
  public long compAccGrossTime;
  public long compAccNetTime;
  public long compAvgGrossTime;
  public long compAvgNetTime;
  public int compAccOutDataFilled;
  public long compAccOutData;
  public long compAvgOutData;
  public int compAccPropsNr;
  public Properties compAccProps;
}
