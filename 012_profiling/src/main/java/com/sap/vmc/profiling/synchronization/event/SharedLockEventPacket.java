package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ThreadInfo;

/**
 * The <code>SharedLockEventPacket</code> class contains all data for a shared lock event.
 */
public abstract class SharedLockEventPacket extends ProfilingPacket implements EventWithThreadInfo {

  protected ThreadInfo threadInfo;
  protected long mutexAddress;
  protected long processingTime;
  protected long systemTime;
  /**
   * Visit number is not read here: subclasses either read it from the stream or leave it at 0
   * until setVisitNr is called.
   */
  protected int visitNr;

  /**
   * 
   * @param byteConverter buffer to read from
   */
  public SharedLockEventPacket(ByteConverter byteConverter) {
    // This is the wire order shared by all shared lock packets; note that system time comes before
    // processing time, unlike the field declaration order.
    this.threadInfo = byteConverter.readThreadInfo();
    this.mutexAddress = byteConverter.readInt64();
    this.systemTime = byteConverter.readInt64();
    this.processingTime = byteConverter.readInt64();
  }

  /**
   * Returns the thread information.
   * 
   * @return the thread information.
   */
  public final ThreadInfo getThreadInfo() {
    return this.threadInfo;
  }

  /**
   * Returns the processing time spent in the event.
   * 
   * @return the processing time spent in the event.
   */
  public final long getProcessingTime() {
    return this.processingTime;
  }

  /**
   * Returns the time when the event occurred.
   * 
   * @return the time when the event occurred.
   */
  public final long getSystemTime() {
    return this.systemTime;
  }

  /**
   * Returns the referenced mutex/lock address to identify the lock instance.
   * 
   * @return the monitor/lock address.
   */
  public final long getAddress() {
    return this.mutexAddress;
  }

  /**
   * Returns the visit number of the lock instance.
   * 
   * @return the visit number of the lock instance.
   */
  public final int getVisitNr() {
    return this.visitNr;
  }

  /**
   * Sets the visit number.
   * 
   * @param visitNr
   *                the visit number.
   */
  public final void setVisitNr(int visitNr) {
    this.visitNr = visitNr;
  }
}
