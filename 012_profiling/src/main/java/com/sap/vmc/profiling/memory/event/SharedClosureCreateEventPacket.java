/*
 * Represents the creation of a shared closure version. It reuses every field read by
 * SharedClosureEventPacket and adds only its type code and output formats.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

import java.io.PrintStream;

public final class SharedClosureCreateEventPacket extends SharedClosureEventPacket {
  private static final long serialVersionUID = -6792946593914962867L;

  public SharedClosureCreateEventPacket(ByteConverter byteConverter) {
    super(byteConverter);
  }

  @Override
  public int getType() {
    return 594;
  }

  @Override
  public void print(PrintStream stream) {
    // Copy-only or mappable is chosen from the flag read by the parent constructor. The stack
    // trace follows whether or not a version is present.
    stream.print("<" + threadInfo.getThreadId() + ">: "
        + "Created " + (isCopyOnly ? "copy-only" : "mappable") + " shared closure version ");
    if (sharedClosureVersion != null) {
      sharedClosureVersion.print(stream);
      stream.print(", size = " + getSize() + ", id = " + getId());
    } else {
      stream.print("<null>");
    }
    stackTrace.print(stream);
  }

  @Override
  public void toStringBuilder(StringBuilder sb) {
    sb.append("create shared closure ");
    // Like print, a null closure version appears as "<null>".
    if (sharedClosureVersion != null) {
      sharedClosureVersion.toStringBuilder(sb);
    } else {
      sb.append("<null>");
    }
    sb.append(", size ");
    // Size is appended raw with a B suffix, so a size of 4096 reads "size 4096B".
    sb.append(size);
    sb.append("B");
  }

    /* (non-Javadoc)
   * @see com.sap.vmc.profiling.ProfilingPacket#getAttributes()
   */
  @Override
  public Attribute[] getAttributes() {
    return new Attribute[] {new Attribute("closure", sharedClosureVersion),
        new Attribute("copy-only", isCopyOnly),
        new Attribute("size", size),
        new Attribute("thread", threadInfo),
        new Attribute("stack trace", stackTrace)
    };
  }
}
