package com.sap.vmc.remserver;

import com.sap.conn.jco.rt.VMCServer;
import com.sap.jdsr.writer.DsrFactory;
import com.sap.jdsr.writer.DsrIPassport;
import com.sap.vmc.cms.admin.CMSController;
import com.sap.vmc.e2e.admin.E2EController;
import com.sap.vmc.sat.admin.SatController;

/**
 * The SAP passport of the remote function call that the current thread
 * serves: the trace flags, transaction and connection data that the caller
 * sends with the call, read for the E2E and SAT tracing of the request.
 * Without a passport no flag is set and all values are empty.
 */
public class VmcSapPassport {

  /** Passport level for "no SAT trace", as the SAT controller's trace mask codes it. */
  private static final int SAT_LEVEL_NONE = 1;
  /** Passport level for a SAT trace asked for by the caller. */
  private static final int SAT_LEVEL_TRACED = 2;

  private static E2EController e2eController;

  /**
   * Connects the passport handling with the trace controllers of the container.
   */
  static void initializePassportHandling(SatController sat, E2EController e2e, CMSController cms) {
    // Until this runs, isE2EActive() is always false.
    e2eController = e2e;
  }

  private static DsrIPassport current() {
    // The passport is read fresh on every call, so each getter reflects the call the current
    // thread is serving now.
    byte[] net = VMCServer.getPassport();
    if (net == null)
      return null;
    DsrIPassport passport = DsrFactory.makeDsrPassport();
    // A passport that cannot be parsed is treated the same as no passport.
    return passport.setByNetPassport(net) ? passport : null;
  }

  /** Whether the passport's flags (or the E2E setting of the controller) ask for E2E tracing. */
  static boolean isE2EActive() {
    return e2eController != null && e2eController.beTraced(getTraceFlags());
  }

  /** Whether the passport asks for a SAT trace. */
  static boolean isSatActive() {
    DsrIPassport p = current();
    return p != null && p.isSATSetInTraceFlag();
  }

  static int getTraceFlags() {
    DsrIPassport p = current();
    // Without a passport the flags are 0, and the E2E controller decides on that value.
    return p == null ? 0 : p.getTraceFlag();
  }

  static String getTransactionId() {
    DsrIPassport p = current();
    return p == null ? null : p.getTransId();
  }

  static byte[] getConnectionIdBytes() {
    DsrIPassport p = current();
    return p == null ? null : p.getConnectionIdBytes();
  }

  static int getConnectionCounter() {
    DsrIPassport p = current();
    return p == null ? 0 : p.getConnectionCounter();
  }

  static String getClientNumber() {
    DsrIPassport p = current();
    return p == null ? null : p.getClientNumber();
  }

  /** The SAT level the passport asks for, coded as the SAT controller's external level. */
  static int getTraceLevel() {
    // Any passport without the SAT flag, or no passport at all, gives SAT_LEVEL_NONE.
    return isSatActive() ? SAT_LEVEL_TRACED : SAT_LEVEL_NONE;
  }
}
