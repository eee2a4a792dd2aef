/*
 * Implements the CPTFactory delegate by keeping a per-thread stack of open CPTRecordImpl records.
 * Each begin*LayerAction method sets the processing layer on the shared SatController, pushes a
 * new record with a microsecond start time and tags it with a layer number. endAction pops records
 * until it finds the one matching the module and action, stamping every popped record with end
 * time, durations and user, RFC handler and session metrics. Records popped on the way that do not
 * match are marked invalid and written at once, while the match is returned to the caller
 * unwritten. Provider and metadata are fetched from CPTConfiguration on the first record.
 */
package com.sap.vmc.sat.cpt.impl;

import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.CPTMetadata;
import com.sap.engine.lib.cpt.CPTProvider;
import com.sap.vmc.core.internal.time.PerfTimes;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.admin.SatController;
import com.sap.vmc.sat.admin.SatControllerFactory;
import com.sap.vmc.sat.cpt.admin.CPTConstants;
import com.sap.vmc.sat.cpt.admin.CPTFactory;
import com.sap.vmc.sat.cpt.admin.CPTRecord;
import com.sap.vmc.sat.file.impl.FileLockManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the CPTFactory class
 *
 */
public class CPTFactoryImpl implements SatConstants, CPTConstants, CPTFactory.CPTFactoryDelegate {

  private static Location LOG = Location.getLocation(CPTFactoryImpl.class);
  /**
   * Filled on first use by getRecord and shared by all threads afterwards.
   */
  private static CPTProvider provider = null;
  private static CPTMetadata metaData = null;

  static {
    // Runs at class load and installs a new CPTFactoryImpl as the delegate through an anonymous
    // CPTFactory subclass. This happens before controller below is assigned, because static
    // initializers run in textual order.
    new CPTFactory() {
      void init() {
        delegate = new CPTFactoryImpl();
      }
    }.init();
  }

  private static SatController controller = SatControllerFactory.getInstance();

  /** This creates call stack with max 25 cpt operation */
  private static final int CALL_STACK_DEPTH = 25;

  /** Call stack of CPT Operations for each thread */
  private static ThreadLocal callStack = new ThreadLocal();;

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTFactory$CPTFactoryDelegate#beginSysLayerAction(
   * java.lang.String, java.lang.String)
   */
  public CPTRecord beginSysLayerAction(String module, String action) {
    controller.setSystemProcessingLayer();
    CPTRecord record = beginThreadAction(module, action);
    // Layer tags are 1 for system, 2 for application and 3 for database, matching the three begin
    // methods.
    record.addMetric("jts-record-layer", 1L);
    return record;
  }

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTFactory$CPTFactoryDelegate#beginAppLayerAction(
   * java.lang.String, java.lang.String)
   */
  public CPTRecord beginAppLayerAction(String module, String action) {
    controller.setApplicationProcessingLayer();
    CPTRecord record = beginThreadAction(module, action);
    record.addMetric("jts-record-layer", 2L);
    return record;
  }

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTFactory$CPTFactoryDelegate#beginDbLayerAction
   * (java.lang.String, java.lang.String)
   */
  public CPTRecord beginDbLayerAction(String module, String action) {
    controller.setDatabaseProcessingLayer();
    CPTRecord record = beginThreadAction(module, action);
    record.addMetric("jts-record-layer", 3L);
    return record;
  }

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTFactory$CPTFactoryDelegate#endAction(java.lang.String
   * , java.lang.String)
   */
  public CPTRecord endAction(String module, String action) {
    CPTRecordImpl rec;
    List stack = (List) callStack.get();
    // Returns null when this thread has no open action, instead of throwing.
    if (stack == null || stack.size() == 0) {
      return null;
    }
    // A single end time is taken once and applied to every record closed in this call.
    long ts_us = PerfTimes.getTimeMicros();
    long ts_ms = System.currentTimeMillis();
    // Pops from the top. With stack [A, B, C], endAction for A writes C and B as invalid and
    // returns A. If nothing matches, the stack is emptied, every popped record is written, and the
    // exception below is thrown.
    while (stack.size() > 0 && ((rec = (CPTRecordImpl) stack.remove(stack.size() - 1)) != null)) {

      rec.setEndTimestamp(ts_ms);
      rec.setEndTimestampUs(ts_us);
      rec.addMetric("jts-time-stamp-us", rec.getStartTimestampUs());
      rec.addMetric("elapsed-time", rec.getDurationInMs());
      rec.addMetric("jts-elapsed-time-us", rec.getDurationInUs());
      rec.addMetric("jts-user", controller.getUser());
      rec.addMetric("jts-rfc-handler", controller.getRfcHandler());
      rec.addMetric("jts-session-id", controller.getSessionId());

      if (action.equals(rec.getAction().getName()) && module.equals(rec.getAction().getModule().getName())) {
        rec.addMetric("jts-valid-record", "TRUE");
        // The matching record is returned without writeRecord, so writing it is left to the
        // caller.
        return rec;
      }
      rec.addMetric("jts-valid-record", "FALSE");

      rec.writeRecord();
    }
    throw new IllegalStateException("The defined CPT action could not be ended. Supposedly there are wrong module and action parameters!");
  }

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTFactory$CPTFactoryDelegate#endAction(java.lang.String
   * , java.lang.String, long)
   */
  public CPTRecord endAction(String module, String action, long el_time_us) {
    CPTRecordImpl rec;
    List stack = (List) callStack.get();
    if (stack == null || stack.size() == 0) {
      return null;
    }
    while (stack.size() > 0 && ((rec = (CPTRecordImpl) stack.remove(stack.size() - 1)) != null)) {
      // End times are derived from the given elapsed time rather than the clock. Example: a start
      // of 1000 ms and el_time_us of 2500 give an end of 1002 ms (integer division) and a
      // microsecond end 2500 after the start.
      rec.setEndTimestampUs(rec.getStartTimestampUs() + el_time_us);
      rec.setEndTimestamp(rec.getStartTimestamp() + el_time_us / 1000);

      rec.addMetric("jts-time-stamp-us", rec.getStartTimestampUs());
      rec.addMetric("elapsed-time", rec.getDurationInMs());
      rec.addMetric("jts-elapsed-time-us", rec.getDurationInUs());
      rec.addMetric("jts-user", controller.getUser());
      rec.addMetric("jts-rfc-handler", controller.getRfcHandler());
      rec.addMetric("jts-session-id", controller.getSessionId());

      if (action.equals(rec.getAction().getName()) && module.equals(rec.getAction().getModule().getName())) {
        rec.addMetric("jts-valid-record", "TRUE");
        return rec;
      }
      rec.addMetric("jts-valid-record", "FALSE");

      rec.writeRecord();
    }
    throw new IllegalStateException("The defined CPT action could not be ended. Supposedly there are wrong module and action parameters!");
  }

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTFactory$CPTFactoryDelegate#getFileStorageRoot
   * ()
   */
  public File getFileStorageRoot() {
    return FileLockManager.getStorage();
  }

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTFactory$CPTFactoryDelegate#getFileVmStorage()
   */
  public File getFileVmStorage() {
    return FileLockManager.getVmStorage();
  }

  /**
   * Provider and metadata are loaded together on the first call, and later calls reuse them.
   */
  private CPTRecord getRecord(String module, String action) throws CPTException {
    if (provider == null) {
      provider = CPTConfiguration.getProvider();
      metaData = provider.getMetadata();
    }
    return new CPTRecordImpl(provider, metaData.getAction(module, action));
  }

  private CPTRecord beginThreadAction(String module, String action) {
    try {
      CPTRecord rec = getRecord(module, action);
      List stack = (List) callStack.get();
      if (stack == null) {
        // Each thread gets its own list on its first begin; 25 is only the initial capacity, and
        // the list grows past it.
        stack = new ArrayList(CALL_STACK_DEPTH);
        callStack.set(stack);
      }
      stack.add(rec);
      // The record is already on the stack when its microsecond start time is set.
      rec.setStartTimestampUs(PerfTimes.getTimeMicros());
      return rec;
    } catch (CPTException e) {
      LOG.errorT("beginThreadAction", "The CPT action could not be started MSG: " + e.getMessage());
      LOG.catching(e);
      // The checked exception becomes unchecked; no record was pushed, because getRecord failed
      // before the push.
      throw new IllegalStateException(e.getMessage());
    }
  }

}
