package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.AttributeUtils;

import java.io.PrintStream;

/**
 * The <code>ObjectWaitLeaveEventPacket</code> class contains all data from an
 * Object.wait() leave event.
 */
public final class ObjectWaitLeaveEventPacket extends ProfilingPacket
  implements EventWithThreadInfo 
{
  private static final long serialVersionUID = -2404454223333848649L;

  private ThreadInfo threadInfo;
  private long timeStamp;
  private long objectWaitId;
  private boolean wasInterrupted;

  /**
   * Creates an <code>ObjectWaitLeaveEventPacket</code> from the packet in the
   * specified byte conversion buffer. 
   * 
   * @param byteConverter buffer to read from
   */
  public ObjectWaitLeaveEventPacket(ByteConverter byteConverter) {
    // Same leading layout as the enter packet (time stamp, wait id, thread info), followed by a
    // single-byte interrupted flag instead of a stack trace.
    this.timeStamp = byteConverter.readInt64();
    this.objectWaitId = byteConverter.readInt64();
    this.threadInfo = byteConverter.readThreadInfo();
    
    // interrupted flag: 1 means interrupted, 0 means finished normally
    int temp = byteConverter.readInt8();
    // Only the value 1 counts as interrupted; any other byte is treated as a normal finish, and
    // the assert reports values other than 0 only when assertions are enabled.
    if (temp == 1) {
      this.wasInterrupted = true;
    } else {
      this.wasInterrupted = false;
      assert temp == 0;
    }
  }

  @Override
  public int getType() {
    // Type code for the leave side; it pairs with 580 for the enter side of the same wait.
    return 581;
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
   * Returns the time when the event occurred.
   * 
   * @return the time when the event occurred.
   */
  public final long getTimeStamp() {
    return this.timeStamp;
  }
  
  /**
   * Returns the object ID.
   * 
   * @return the object ID.
   */
  public final long getObjectWaitId() {
    return this.objectWaitId;
  }

  public void print(PrintStream stream) {
    stream.print("Object.wait() leave event: objectWaitId: 0x");
    stream.print(Long.toHexString(objectWaitId));
    stream.print(", time stamp ");
    stream.print(timeStamp);
    stream.print(", thread \"");
    this.threadInfo.print(stream);
    stream.print('"');
  }

  /**
   * Returns if the wait was interrupted by another thread.
   * @return if the wait was interrupted by another thread.
   */
  public boolean wasInterrupted() {
    return this.wasInterrupted;
  }

  @Override
  public void toStringBuilder(final StringBuilder sb) {
    sb.append("wait on monitor of ");
    sb.append(AttributeUtils.toHex(this.objectWaitId));
    // Appends " interrupted" or " finished" so the short text tells the two outcomes apart without
    // the attribute list.
    sb.append(this.wasInterrupted ? " interrupted" : " finished");
  }

  
  @Override
  public Attribute[] getAttributes() {
    return new Attribute[] {
      new Attribute("object ID", AttributeUtils.toHex(this.objectWaitId)),
      new Attribute("time stamp", this.timeStamp),
      new Attribute("interrupted", this.wasInterrupted),
      new Attribute("thread", this.threadInfo)
    };
  }
}
