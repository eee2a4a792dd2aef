/*
 * Reads the fields used by the create, copy, map and delete closure events from a ByteConverter in
 * a fixed order: thread info, closure version, 32-bit size, 32-bit copy-only flag and stack trace.
 * Subclasses read these protected fields directly to build their text.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.EventWithThreadInfo;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.SharedClosureObject;
import com.sap.vmc.profiling.SharedClosureVersion;
import com.sap.vmc.profiling.StackTrace;
import com.sap.vmc.profiling.ThreadInfo;

public abstract class SharedClosureEventPacket extends ProfilingPacket implements EventWithThreadInfo {

  protected final ThreadInfo threadInfo;
  protected final SharedClosureVersion sharedClosureVersion;
  protected final long id;
  protected final int size;
  protected final boolean isCopyOnly;
  protected final StackTrace stackTrace;

  public SharedClosureEventPacket(ByteConverter byteConverter){
    threadInfo = byteConverter.readThreadInfo();
    sharedClosureVersion = byteConverter.readSharedClosureVersion();
    // The id is not read from the stream. It is taken from the closure object of the version read
    // just before.
    id = sharedClosureVersion.getSharedClosureObject().getId();
    size = byteConverter.readInt32();
    // Any nonzero value marks copy-only, so 1 and 2 both give true.
    isCopyOnly = byteConverter.readInt32() != 0;
    stackTrace = byteConverter.readStackTrace();
  }

  public int getSize() {
    return size;
  }

  public long getId() {
    return id;
  }

  /**
   * Returns null when either the version or its closure object is null; getVersion likewise falls
   * back to 0.
   */
  public String getName() {
    if (sharedClosureVersion == null) {
      return null;
    }
    SharedClosureObject sco = sharedClosureVersion.getSharedClosureObject();
    if (sco == null) {
      return null;
    }
    return sco.getFullName();
  }

  public int getVersion() {
    if (sharedClosureVersion == null) {
      return 0;
    }
    return sharedClosureVersion.getVersion();
  }

  public String getNameAndVersion() {
    return sharedClosureVersion == null ? null : sharedClosureVersion.toString();
  }

  public boolean isCopyOnly() {
    return isCopyOnly;
  }

  public ThreadInfo getThreadInfo() {
    return threadInfo;
  }

  public final StackTrace getStackTrace() {
    return stackTrace;
  }

}
