/*
 * Gives the shared GC statistic read by SharedGcStatisticPacket its own type code, 589, and adds
 * no fields. toStringBuilder writes nothing and getAttributes returns null.
 */
package com.sap.vmc.profiling.memory.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;

public final class SharedGcStatisticEventPacket extends SharedGcStatisticPacket {
private static final long serialVersionUID = -751137509137282937L;

  public SharedGcStatisticEventPacket(ByteConverter byteConverter) {
    super(byteConverter);
  }

  @Override
  public int getType() {
    return 589;
  }

  @Override
  public void toStringBuilder(StringBuilder sb) {
  }

  @Override
  public Attribute[] getAttributes() {
    return null;
  }

}
