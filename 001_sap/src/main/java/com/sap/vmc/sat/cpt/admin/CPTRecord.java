package com.sap.vmc.sat.cpt.admin;

import com.sap.engine.lib.cpt.CPTAction;
import com.sap.engine.lib.cpt.CPTException;
import com.sap.engine.lib.cpt.CPTProvider;

/**
 * Represents a single CPT record with start and end timestamps
 * and metric data.
 */
public abstract class CPTRecord extends com.sap.engine.lib.cpt.CPTRecord {
  
  /**
   * Creates a Record.
   * @param provider provider of the CPT Record
   * @param action action of the CPT Record
   * @throws CPTException thrown if the record cannot be created
   */
  public CPTRecord(CPTProvider provider, CPTAction action) throws CPTException {
    // The parent constructor may throw CPTException, for example when provider and action do not
    // form a valid record.
    super(provider, action);
  }
  
  /**
   * Timestamps are in microseconds; getDurationInMs and getDurationInUs report the same span in
   * milliseconds or microseconds.
   */
  public abstract void setStartTimestampUs(long timestamp);
  
  public abstract void setEndTimestampUs(long timestamp);
  
  public abstract long getStartTimestampUs();
  
  public abstract long getEndTimestampUs();
  
  public abstract long getDurationInMs();
  
  public abstract long getDurationInUs();
  
  /**
   * Overloads let one metric name carry a long, double or String value.
   */
  public abstract void addMetric(String name, long value);
  
  public abstract void addMetric(String name, double value);
  
  public abstract void addMetric(String name, String value);
  
  /**
   * Writes the CPT Record.
   */
  public abstract void writeRecord();
}
