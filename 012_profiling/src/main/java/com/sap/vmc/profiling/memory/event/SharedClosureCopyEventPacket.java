/*
 * Represents the copying of a shared closure version. The SharedClosureEventPacket constructor
 * reads all of its fields, and this class only supplies its type code and the text and attribute
 * views of those fields.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

import java.io.PrintStream;

public final class SharedClosureCopyEventPacket extends SharedClosureEventPacket {
  private static final long serialVersionUID = 5002113842195133524L;

  public SharedClosureCopyEventPacket(ByteConverter byteConverter) {
    super(byteConverter);
  }

  @Override
  public int getType() {
    return 595;
  }

  @Override
  public void print(PrintStream stream) {
    // The thread id in angle brackets leads the line. Size and id are printed only when a closure
    // version is present, while the stack trace is always printed.
    stream.print("<" + threadInfo.getThreadId() + ">: "
        + "Copied " + (isCopyOnly ? "copy-only" : "mappable") + " shared closure version ");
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
    sb.append("copy shared closure ");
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
    return new Attribute[] {new Attribute("closure", sharedClosureVersion),
        new Attribute("copy-only", isCopyOnly),
        new Attribute("size", size),
        new Attribute("thread", threadInfo),
        new Attribute("stack trace", stackTrace)
    };
  }

}
