package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.VirtualEventPacket;
import com.sap.vmc.profiling.util.AttributeUtils;
import com.sap.vmc.profiling.util.IndentationPrintStream;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * The <code>SharedLockLeaveEventPacket</code> class contains all data from a shared lock leave
 * event.
 */
public final class SharedLockLeaveEventPacket extends SharedLockEventPacket {

  private static final long serialVersionUID = -8220636679228642148L;

  private StackTrace stackTrace;
  private byte[] mutexName;

  /**
   * 
   * @param byteConverter buffer of data to read from
   */
  public SharedLockLeaveEventPacket(ByteConverter byteConverter) {
    // Unlike the enter packet, no visit number is read after the name; it stays 0 unless
    // setVisitNr is called.
    super(byteConverter);
    this.stackTrace = byteConverter.readStackTrace();
    this.mutexName = byteConverter.readUTF();
  }

  @Override
  public int getType() {
    return 553;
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
    return name != null ? name : AttributeUtils.toHex(this.mutexAddress);
  }

  /**
   * A new placeholder instance is returned on every call; it holds only a fixed description.
   */
  public VirtualEventPacket getVirtualEnterEvent()
  {
    return new VirtualEventPacket("virtual shared lock enter event");
  }

  public void print(PrintStream stream)
  {
    // Lowers the indent before printing so this line lines up with the entered event that raised
    // it.
    if (stream instanceof IndentationPrintStream)
    {
      ((IndentationPrintStream) stream).decIndent();
    }
    stream.print("Shared lock leave event: mutex 0x");
    stream.print(Long.toHexString(this.mutexAddress));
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
    // Uses the name when present, otherwise the hex address, matching the format of the enter
    // packet.
    sb.append("shared lock ");
    sb.append(getNameOrAddress());
    sb.append(" leave");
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
