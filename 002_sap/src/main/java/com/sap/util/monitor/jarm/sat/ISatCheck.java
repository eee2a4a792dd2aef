package com.sap.util.monitor.jarm.sat;

import java.io.Serializable;

/** Interface of any SatCheck.
 */
public interface ISatCheck extends Serializable {

  /**
   * Find out, if tracelevel is on.
   *
   * @param bundle    the name of the resource bundle of the actual location
   * @param path      the unique name of the actual location
   * @return <code>true</code>, if tracelevel is on; otherwise <code>false</code>
   */
  public boolean isTraceOn(String bundle, String path);

  /**
   * Find out, if tracelevel is active.
   *
   * @param bundle    the name of the resource bundle of the actual location
   * @param path      the unique name of the actual location
   * @param severity  the severity
   * @param tracelevel the tracelevel
   * @return <code>true</code>, if tracelevel is on; otherwise <code>false</code>
   */
  public boolean isTraceOn(String bundle, String path, long severity, int tracelevel);

}
