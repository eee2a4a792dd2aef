/*
 * Decodes and prints the packet for a thread that has acquired a shared lock. The base constructor
 * reads the thread, mutex address, system time and processing time, and this class then reads a
 * visit number. SharedLockEvent subtracts the enter packet's system time from this one's to get
 * the wait time.
 */
package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.AttributeUtils;
import com.sap.vmc.profiling.util.IndentationPrintStream;

import java.io.PrintStream;

/**
 * The <code>SharedLockEnteredEventPacket</code> class contains all data from a shared lock entered
 * event.
 */
public final class SharedLockEnteredEventPacket extends SharedLockEventPacket {

  private static final long serialVersionUID = -410295118465082803L;

  /**
   * 
   * @param byteConverter buffer of data to read from
   */
  public SharedLockEnteredEventPacket(ByteConverter byteConverter) {
    super(byteConverter);
    // The visit number comes after the base fields in the byte stream, so this read must stay
    // after the super call.
    this.visitNr = byteConverter.readInt32();
  }

  @Override
  public int getType() {
    return 551;
  }

  public void print(PrintStream stream) {
    stream.print("Shared lock entered event: mutex 0x");
    stream.print(Long.toHexString(this.mutexAddress));
    stream.print(", processing time ");
    stream.print(this.processingTime);
    stream.print(", system time ");
    stream.print(this.systemTime);
    stream.print(", Thread \"");
    this.threadInfo.print(stream);
    stream.print("\"");
    // This raises the indent by one level, and the leave packet's print lowers it again, so output
    // printed between entered and leave is nested.
    if (stream instanceof IndentationPrintStream) {
      ((IndentationPrintStream) stream).incIndent();
    }
  }

  @Override
  public void toStringBuilder(final StringBuilder sb) {
    sb.append("shared lock entered");
  }
  
  
  @Override
  public Attribute[] getAttributes() {
    return new Attribute[] {
      new Attribute("mutex address", AttributeUtils.toHex(this.mutexAddress)),
      new Attribute("processing time", this.processingTime),
      new Attribute("system time", this.systemTime),
      new Attribute("visit nr.", this.visitNr),
      new Attribute("thread", this.threadInfo)
    };
  }
}
