package com.sap.vmc.profiling.synchronization.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.AttributeUtils;

import java.io.PrintStream;

/**
 * The <code>ObjectWaitEnterEventPacket</code> class contains all data for an
 * Object.wait() enter event.
 */
public final class ObjectWaitEnterEventPacket extends ProfilingPacket 
  implements EventWithThreadInfo 
{
  private static final long serialVersionUID = -1697111002664316115L;

  private ThreadInfo threadInfo;
  private long timeStamp;
  private long objectWaitId;
  private StackTrace stackTrace;

  /**
   * 
   * @param byteConverter buffer of data to read from
   */
  public ObjectWaitEnterEventPacket(ByteConverter byteConverter) {
    // Fields are read in stream order: time stamp, wait id, thread info, stack trace. Reordering
    // these reads misaligns every later field in the buffer.
    this.timeStamp = byteConverter.readInt64();
    this.objectWaitId = byteConverter.readInt64();
    this.threadInfo = byteConverter.readThreadInfo();
    this.stackTrace = byteConverter.readStackTrace();
  }

  
  @Override
  public int getType() {
    // Type code that identifies this packet; the matching leave packet uses 581, so the two codes
    // must stay distinct.
    return 580;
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

  /**
   * Returns the stack trace.
   * 
   * @return the stack trace.
   */
  public final StackTrace getStackTrace() {
    return this.stackTrace;
  }

  public void print(PrintStream stream) {
    stream.print("Object.wait() enter event: objectWaitId: 0x");
    stream.print(Long.toHexString(objectWaitId));
    stream.print(", time stamp ");
    stream.print(timeStamp);
    stream.print(", thread \"");
    this.threadInfo.print(stream);
    stream.print('"');
    // The stack trace is printed directly after the closing quote, so its own output decides any
    // line break.
    stackTrace.print(stream);
  }


  @Override
  public void toStringBuilder(final StringBuilder sb) {
    sb.append("wait on monitor of ");
    // Only the wait id appears here; time, thread and stack trace are reported through
    // getAttributes.
    sb.append(AttributeUtils.toHex(this.objectWaitId));
  }

  
  @Override
  public Attribute[] getAttributes() {
    return new Attribute[] {
      new Attribute("object ID", AttributeUtils.toHex(this.objectWaitId)),
      new Attribute("time stamp", this.timeStamp),
      new Attribute("thread", this.threadInfo),
      new Attribute("stack trace", this.stackTrace)
    };
  }
}
