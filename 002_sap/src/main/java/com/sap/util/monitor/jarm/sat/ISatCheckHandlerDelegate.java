package com.sap.util.monitor.jarm.sat;

/**
 * A delegate for the SatCheckHandler, which contains the actual implementation.
 * Don't use this directly.
 */
public interface ISatCheckHandlerDelegate {

  /**
   * Called by SatCheckHandler while it holds the class lock, so two registrations never reach the
   * delegate at once.
   */
  public boolean registerSatCheck(ISatCheck satCheck);

  public boolean deRegisterSatCheck(ISatCheck satCheck);

}
