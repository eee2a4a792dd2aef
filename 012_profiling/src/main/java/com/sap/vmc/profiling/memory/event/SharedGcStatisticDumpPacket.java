/*
 * Reads a shared GC statistic dump result. After the parent constructor has read its part, a
 * 64-bit command id, a one-byte success flag and, only on failure, a UTF error message follow in
 * that order.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

public final class SharedGcStatisticDumpPacket extends SharedGcStatisticPacket {
private static final long serialVersionUID = -4318878869492675064L;
private final long id;
private final boolean success;
private final byte[] errorMessage;

  public SharedGcStatisticDumpPacket(ByteConverter byteConverter) {
super(byteConverter);
    id = byteConverter.readInt64();
    // Any nonzero byte counts as success. On success no message bytes are read and errorMessage
    // stays null.
    success = byteConverter.readInt8() != 0;
    if (!success) {
      errorMessage = byteConverter.readUTF();
    } else {
      errorMessage = null;
    }
  }

  @Override
  public int getType() {
    return 1204;
  }

  public final long getId() {
    return id;
  }

  public final boolean isSuccess() {
    return success;
  }

  public final String getErrorMessage() {
    return UTF8Util.asString(errorMessage);
  }

  @Override
  public void print(PrintStream stream) {
    // A failure prints the command id and the reason; a success prints the id and then delegates
    // to the parent's print.
    if (!success) {
      stream.print("SharedGC statistic dump for command id ");
      stream.print(getId());
      stream.print(" failed. Reason: ");
      stream.print(getErrorMessage());
    }
    else {
      stream.print("Shared GC statistic dump for command id ");
      stream.print(getId());
      super.print(stream);
    }
  }

  @Override
  public void toStringBuilder(StringBuilder sb) {
  }

  @Override
  public Attribute[] getAttributes() {
    return null;
  }
}
