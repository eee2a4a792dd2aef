/*
 * Represents the deletion of a shared closure version. The parent constructor reads all data, and
 * this class only names its type and renders the fields for printing, string building and
 * attribute lists.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

import java.io.PrintStream;

public final class SharedClosureDeleteEventPacket extends SharedClosureEventPacket {
  private static final long serialVersionUID = 8025246823439173493L;

  public SharedClosureDeleteEventPacket(ByteConverter byteConverter) {
    super(byteConverter);
  }

  @Override
  public int getType() {
    return 597;
  }

  @Override
  public void print(PrintStream stream) {
    stream.print("<" + threadInfo.getThreadId() + ">: "
        + "Deleted " + (isCopyOnly ? "copy-only" : "mappable") + " shared closure version ");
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
    sb.append("delete shared closure ");
    // Like print, a null closure version is written as "<null>".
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
