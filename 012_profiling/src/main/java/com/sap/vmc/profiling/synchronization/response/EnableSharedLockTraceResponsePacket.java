/*
 * Decodes the type-1019 response. After the base ResponsePacket constructor reads its part, two
 * 32-bit ints follow: the maximum stack size and an int that is wrapped in SharedLockTypeSet.
 * print writes the set through its string form and adds the error message only when isSuccess is
 * false.
 */
package com.sap.vmc.profiling.synchronization.response;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ResponsePacket;
import com.sap.vmc.profiling.synchronization.SharedLockTypeSet;

import java.io.PrintStream;

public final class EnableSharedLockTraceResponsePacket extends ResponsePacket {
  private static final long serialVersionUID = -6554213380736876575L;
  
  public EnableSharedLockTraceResponsePacket(ByteConverter conv) {
    super(conv);
    // Order matters: the stack size int comes before the lock type int in the stream.
    maxStackSize = conv.readInt32();
    types = new SharedLockTypeSet(conv.readInt32());
  }
  private final int maxStackSize;
  private final SharedLockTypeSet types;

  public int getType() {
    return 1019;
  }
  public int getMaxStackSize() {
    return maxStackSize;
  }
  public SharedLockTypeSet getSharedLockTypes() {
    return types;
  }

  public void print(PrintStream stream) {
    stream.print("Enabled shared lock trace ");
    stream.print(types);
    if(!isSuccess()) {
      stream.print(" ERROR: ");
      stream.print(getErrorMessage());
    }
  }
}
