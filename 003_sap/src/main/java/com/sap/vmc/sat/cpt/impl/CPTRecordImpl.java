package com.sap.vmc.sat.cpt.impl;

import com.sap.engine.lib.cpt.CPTAction;
import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.CPTMetadata;
import com.sap.engine.lib.cpt.CPTProvider;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.logging.Location;
import com.sap.vmc.sat.SatConstants;
import com.sap.vmc.sat.cpt.admin.CPTRecord;
import com.sap.vmc.sat.file.impl.FileLockManager;

/**
 * CPTRecord implementation which stores the metrics into the file system with
 * lock.
 *
 *
 */
public class CPTRecordImpl extends CPTRecord implements SatConstants {

  private long start_ts_us;

  private long end_ts_us;

  private static Location LOG = Location.getLocation(CPTRecordImpl.class);

  private CPTMetadata metaData;

  /**
   * Constructor
   *
   * @param provider
   * @param a
   * @throws CPTException
   */
  public CPTRecordImpl(CPTProvider provider, CPTAction a)
      throws CPTException {
    super(provider, a);
    this.metaData = getProvider().getMetadata();
  }

  /**
   * Set the start timestamp in microseconds
   *
   * @param start_ts_us
   *            start timestamp in microseconds
   */
  @Override
  public void setStartTimestampUs(long start_ts_us) {
    this.start_ts_us = start_ts_us;
  }

  /**
   * Set the end timestamp in microseconds
   *
   * @param end_ts_us
   *            end timestamp in microseconds
   */
  public void setEndTimestampUs(long end_ts_us) {
    this.end_ts_us = end_ts_us;
  }

  /**
   * Get the start timestamp in microseconds
   *
   * @return the start timestamp in microseconds
   */
  public long getStartTimestampUs() {
    return start_ts_us;
  }

  /**
   * Get the end timestamp in microseconds
   *
   * @return the end timestamp in microseconds
   */
  public long getEndTimestampUs() {
    return end_ts_us;
  }

  /**
   * Get the duration of the record in milliseconds
   *
   * @return the duration of the record in milliseconds
   */
  public long getDurationInMs() {
    // Uses the millisecond timestamps, which endAction sets either from the clock or from the
    // given elapsed time.
    return getEndTimestamp() - getStartTimestamp();
  }

  /**
   * Get the duration of the record in microseconds
   *
   * @return the duration of the record in microseconds
   */
  public long getDurationInUs() {
    // Meaningful only after both the start and end microsecond timestamps have been set.
    return end_ts_us - start_ts_us;
  }

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTRecord#addMetric(java.lang.String, long)
   */
  @Override
  public void addMetric(String name, long value) {
    addMetric(metaData.getMetricDefinition(name), value);
  }

  public void addMetric(String name, double value) {
    addMetric(metaData.getMetricDefinition(name), value);
  }

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTRecord#addMetric(java.lang.String,
   * java.lang.String)
   */
  @Override
  public void addMetric(String name, String value) {
    if (value == null) {
      // A null value is stored as an empty string.
      addMetric(metaData.getMetricDefinition(name), "");
      return;
    }
    addMetric(metaData.getMetricDefinition(name), value);
  }

  /*
   * Writes the record while holding the VM storage lock.
   */
  @Override
  public void write() {
    try {
      // The lock is held for the VM storage directory, so writes to it are serialised.
      FileLockManager.getVmStorageLock().executeLockedWithException(
              new SharedLock.RunnableWithException() {
                public Object run(final Object[] arguments)
                        throws CPTException {
                  CPTRecordImpl.super.write();
                  return null;
                }
              });
    } catch (Exception e) {
      // A failed write is logged and swallowed, so callers never see the exception.
      e.printStackTrace(System.out);
      LOG.errorT("write()", "The JTS CPT Record could not be written to the store.");
      LOG.catching("write()", e);
    }
  }

  /*
   * @see
   * com.sap.vmc.sat.cpt.admin.CPTRecord#writeRecord()
   */
  @Override
  public void writeRecord() {
    this.write();
  }
}
