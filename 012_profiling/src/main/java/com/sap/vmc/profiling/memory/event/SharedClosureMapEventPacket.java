/*
 * Represents the mapping of a shared closure version. Field reading is inherited from
 * SharedClosureEventPacket, and this class adds its type code and output formats.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

import java.io.PrintStream;

public final class SharedClosureMapEventPacket extends SharedClosureEventPacket {
  private static final long serialVersionUID = -6187542279328091463L;

  public SharedClosureMapEventPacket(ByteConverter byteConverter) {
    super(byteConverter);
  }

  @Override
  public int getType() {
    return 596;
  }

  @Override
  public void print(PrintStream stream) {
    // The flag still selects copy-only or mappable in the text. For example, a flag of false
    // prints "Mapped mappable shared closure version".
    stream.print("<" + threadInfo.getThreadId() + ">: "
        + "Mapped " + (isCopyOnly ? "copy-only" : "mappable") + " shared closure version ");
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
    sb.append("map shared closure ");
    // As in print, a null closure version appears as "<null>".
    if (sharedClosureVersion != null) {
      sharedClosureVersion.toStringBuilder(sb);
    } else {
      sb.append("<null>");
    }
    sb.append(", size ");
    sb.append(size);
    sb.append("B");
  }

  /* (non-Javadoc)
   * @see com.sap.vmc.profiling.ProfilingPacket#getAttributes()
   */
  @Override
  public Attribute[] getAttributes() {
    // Lists four attributes: closure version, size, thread and stack trace.
    return new Attribute[] {new Attribute("closure", sharedClosureVersion),
        new Attribute("size", size),
        new Attribute("thread", threadInfo),
        new Attribute("stack trace", stackTrace)
    };
  }

}
