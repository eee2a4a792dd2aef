package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ClassObject;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.ThreadInfo;

/**
 * Abstract class containing information for an object movement event.
 * <p>
 * Contains only information which is available for all types of object movement.
 * 
 */
public abstract class ObjectMovementEventPacket extends ProfilingPacket implements EventWithThreadInfo {

  /** The id of the moved object. */
  protected final long objectId;
  /** The info of the thread which did the memory move. */
  protected final ThreadInfo threadInfo;
  /** The stack trace to where the memory was moved. */
  protected final StackTrace stackTrace;
  /** The class of the moved object. */
  protected final ClassObject classObject;

  /**
   * {@inheritDoc}
   * 
   * @param byteConverter the {@link ByteConverter} to read data from
   */
  public ObjectMovementEventPacket(ByteConverter byteConverter) {
    // Fields are read in stream order: object id, thread, stack trace, class; subclasses read
    // their own data after this.
    objectId = byteConverter.readObjectId();
    threadInfo = byteConverter.readThreadInfo();
    stackTrace = byteConverter.readStackTrace();
    // A stack trace and class are expected for every movement; the asserts only run with
    // assertions enabled.
    assert stackTrace != null;

    classObject = byteConverter.readClassObject();
    assert classObject != null;

  }

  /**
   * Gets the id of the moved object.
   * 
   * @return the object id
   */
  public long getObjectId() {
    return objectId;
  }

  /**
   * Thread that performed the move.
   */
  public ThreadInfo getThreadInfo() {
    return threadInfo;
  }

  /**
   * Stack trace at the point of the move, never null when assertions hold.
   */
  public StackTrace getStackTrace() {
    return stackTrace;
  }

}
