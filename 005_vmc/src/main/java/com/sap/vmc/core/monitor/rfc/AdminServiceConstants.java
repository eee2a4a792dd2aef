package com.sap.vmc.core.monitor.rfc;

/**
 * All constants defined in this interface are used by the admin services.
 */
public interface AdminServiceConstants {
  /**
   * The operation was successful.
   */
  public static final int RC_OK = 0;

  /**
   * The operation was successful, but with warnings.
   */
  public static final int RC_WARNING = 1;

  /**
   * The operation was not successful.
   */
  public static final int RC_ERROR = 2;

  /**
   * The operation shall be stopped immediately due to some reason.
   */
  public static final int RC_ABEND = 3;
}
