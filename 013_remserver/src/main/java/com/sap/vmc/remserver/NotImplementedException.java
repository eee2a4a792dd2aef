package com.sap.vmc.remserver;

import com.sap.vmc.logging.Location;

/**
 * Marks a servlet API method that the servlet container does not implement.
 * Such a method logs the call and returns a neutral value.
 */
public class NotImplementedException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private static final Location LOC = Location.getLocation(NotImplementedException.class);

  NotImplementedException(String method) {
    super(method + " is not implemented");
  }

  /**
   * Logs that the calling method is not implemented, with the stack of the call.
   */
  public static void logNotImplemented() {
    // Index 1 is the method that called logNotImplemented, and index 0 is this method itself.
    StackTraceElement caller = new Throwable().getStackTrace()[1];
    NotImplementedException e = new NotImplementedException(caller.getClassName() + "." + caller.getMethodName());
    // The exception is logged, not thrown, so the caller goes on to return its neutral value.
    LOC.traceThrowableT(300, e.getMessage(), e);
  }
}
