/*
 * Checked exception for supportlet lookup, loading and execution; cause constructors let the
 * container wrap I/O and reflection failures.
 */
package com.sap.vmc.core.supportlet;

/**
 * Supportlet exceptions.
 */
public class SupportletException extends Exception {
  public SupportletException(String message) {
    super(message);
  }

  public SupportletException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Message becomes the cause's toString, or null when the cause is null, as Throwable(Throwable)
   * does.
   */
  public SupportletException(Throwable cause) {
    super(cause);
  }
}
