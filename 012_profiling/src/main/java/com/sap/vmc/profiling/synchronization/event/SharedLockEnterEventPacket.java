package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.util.AttributeUtils;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * The <code>SharedLockEnterEventPacket</code> class contains all data from a shared lock enter
 * event.
 */
public final class SharedLockEnterEventPacket extends SharedLockEventPacket {

  private static final long serialVersionUID = 263076832766141354L;

  private StackTrace stackTrace;
  private byte[] mutexName;

  /**
   * 
   * @param byteConverter buffer to read from
   */
  public SharedLockEnterEventPacket(ByteConverter byteConverter) {
    // The superclass reads the shared header (thread, address, system time, processing time)
    // first; the stack trace, name and visit number follow it in the stream and must be read in
    // this order.
    super(byteConverter);
    this.stackTrace = byteConverter.readStackTrace();
    this.mutexName = byteConverter.readUTF();
    // The visit number is read from the stream here, unlike the leave packet, which leaves it to
    // be set through setVisitNr.
    this.visitNr = byteConverter.readInt32();
  }

  @Override
  public int getType() {
    return 550;
  }

  /**
   * Returns the stack trace.
   * 
   * @return the stack trace.
   */
  public final StackTrace getStackTrace() {
    return this.stackTrace;
  }

  /**
   * Returns the mutex name. May be <code>null</code>.
   * 
   * @return the mutex name.
   */
  public final String getMutexName() {
    return UTF8Util.asString(this.mutexName);
  }

  /**
   * Returns the mutex name, or, if unavailable, the mutex address in hex digits. The name is
   * returned if and only if {@link #getMutexName()} does not return <code>null</code>.
   * 
   * @return the mutex name, or, if unavailable, the mutex address in hex digits.
   */
  public final String getNameOrAddress() {
    String name = getMutexName();
    // Falls back to the hex address only when the name is null; an empty name is returned as it
    // is.
    return name != null ? name : AttributeUtils.toHex(this.mutexAddress);
  }

  public void print(PrintStream stream) {
    stream.print("Shared lock enter event: mutex 0x");
    stream.print(Long.toHexString(this.mutexAddress));
    // print omits the quoted name when it is null or empty, which differs from getNameOrAddress,
    // where an empty name is still used.
    if (this.mutexName != null && this.mutexName.length > 0) {
      stream.print(" '");
      stream.print(getMutexName());
      stream.print('\'');
    }
    stream.print(", processing time ");
    stream.print(this.processingTime);
    stream.print(", system time ");
    stream.print(this.systemTime);
    stream.print(", Thread \"");
    this.threadInfo.print(stream);
    stream.print('"');
    stackTrace.print(stream);
  }

  @Override
  public void toStringBuilder(final StringBuilder sb) {
    sb.append("shared lock ");
    sb.append(getNameOrAddress());
    sb.append(" enter");
  }

  
  @Override
  public Attribute[] getAttributes() {
    return new Attribute[] {
      new Attribute("mutex address", AttributeUtils.toHex(this.mutexAddress)),
      new Attribute("mutex name", getMutexName()),
      new Attribute("processing time", this.processingTime),
      new Attribute("system time", this.systemTime),
      new Attribute("visit nr.", this.visitNr),
      new Attribute("thread", this.threadInfo),
      new Attribute("stack trace", this.stackTrace),
    };
  }
}
