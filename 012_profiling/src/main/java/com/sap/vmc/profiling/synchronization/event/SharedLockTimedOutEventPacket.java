/*
 * Decodes and prints the packet that ends a shared lock attempt without acquiring the lock. It
 * reads the same base fields and trailing visit number as the entered packet. SharedLockEvent
 * accepts it only after an enter packet with the same mutex address and thread ID, and gets the
 * timeout as this system time minus the enter system time.
 */
package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.AttributeUtils;

import java.io.PrintStream;

/**
 * The <code>SharedLockTimedOutEventPacket</code> class contains all data from a shared lock timed
 * out event.
 */
public final class SharedLockTimedOutEventPacket extends SharedLockEventPacket {

  private static final long serialVersionUID = 7454459506669783987L;

  /**
   * 
   * @param byteConverter buffer of data to read from
   */
  public SharedLockTimedOutEventPacket(ByteConverter byteConverter) {
    super(byteConverter);
    // Read after the base fields to match their order in the stream.
    this.visitNr = byteConverter.readInt32();
  }

  @Override
  public int getType() {
    return 552;
  }

  /**
   * Unlike the entered packet, this leaves indentation unchanged, because no leave packet follows
   * a timeout to lower it again.
   */
  public void print(PrintStream stream) {
    stream.print("Shared lock timeout event: mutex 0x");
    stream.print(Long.toHexString(this.mutexAddress));
    stream.print(", processing time ");
    stream.print(this.processingTime);
    stream.print(", system time ");
    stream.print(this.systemTime);
    stream.print(", Thread \"");
    this.threadInfo.print(stream);
    stream.print('"');
  }

  @Override
  public void toStringBuilder(final StringBuilder sb) {
    sb.append("shared lock timeout");
  }

  
  @Override
  public Attribute[] getAttributes() {
    return new Attribute[] {
      new Attribute("mutex address", AttributeUtils.toHex(this.mutexAddress)),
      new Attribute("processing time", this.processingTime),
      new Attribute("system time", this.systemTime),
      new Attribute("visit nr.", this.visitNr),
      new Attribute("thread", this.threadInfo),
    };
  }
}
