package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ShortValue;

/**
* This value represents a simple value.
*/
public final class ShortValueImpl implements ShortValue {

  /* The value itself. */
  private final short value;

  /* Constructs an instance of this class.
   * @param value the value to instantiate this class with.
  */
  public ShortValueImpl(short value)
  {
    this.value = value;
  }

  public String toString()
  {
    return "" + value;
  }

  public short getValue()
  {
    return value;
  }

  public int hashCode()
  {
    // Sign-extended, so (short) -2 hashes to -2.
    return value;
  }

  public boolean equals(Object o)
  {
    // Equal to any ShortValue with the same short, whatever its class.
    return (o instanceof ShortValue) &&
           getValue() == ((ShortValue)o).getValue();
  }
}
