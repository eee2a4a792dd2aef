package com.sap.vmc.remserver;

import com.sap.vmc.core.monitor.profiling.VmcProfiling;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.krn.usrinfo.UsrInfo;
import com.sap.vmc.logging.Location;

import java.io.IOException;

/**
 * Brackets each request with the profiling runs: before the request the runs
 * learn the request's client, user, mode and name (their filters decide
 * whether they record it), after it their buffers are flushed.
 */
public class VmcProfilingEventHandler {

  private static final Location LOC = Location.getLocation(VmcProfilingEventHandler.class);

  /**
   * Tells the profiling runs which request the current thread is about to process.
   */
  public static void sync(String requestName) {
    try {
      // Reading the user info is skipped while no profiling run is active.
      if (VmcProfiling.isProfiling()) {
        UsrInfo ui = Usr.getMyUsrInfo(null);
        // Client and name are trimmed so that padding blanks do not spoil the filter match, and
        // null stays null.
        VmcProfiling.syncProfiling(new VmcProfiling.Filter(
            ui.client == null ? null : ui.client.trim(),
            ui.name == null ? null : ui.name.trim(),
            (byte) ui.mode, requestName));
      }
    } catch (IOException e) {
      // A failed sync is logged, not thrown, so the request still runs.
      LOC.traceThrowableT(400, "profiling sync for " + requestName + " failed", e);
    }
  }

  /**
   * Flushes the profiling data of the request that has just ended.
   */
  public static void flush() {
    try {
      if (VmcProfiling.isProfiling())
        VmcProfiling.flushProfiling();
    } catch (IOException e) {
      LOC.traceThrowableT(400, "profiling flush failed", e);
    }
  }
}
