package com.sap.vmc.remserver;

import java.io.Serializable;
import java.util.Map;

/**
 * The state of an HTTP session as WebHandler keeps it in the session data:
 * the session attributes together with the servlet class name and the
 * activation id of the servlet that created them.
 */
public class WebSessionStorageWrapper implements Serializable {

  private static final long serialVersionUID = 1L;

  public String id;
  public long creationTime;
  /**
   * The attribute values must be serializable as well, or serializing the wrapper fails.
   */
  public Map attributes;
  public int maxInactiveInterval;
  public String activationId;
  public String clazz;
}
