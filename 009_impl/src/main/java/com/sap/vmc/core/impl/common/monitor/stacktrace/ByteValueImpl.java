package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ByteValue;

/**
* This value represents a simple value.
*/
public final class ByteValueImpl implements ByteValue {

  /* The value itself. */
  private final byte value;

  /* Constructs an instance of this class.
   * @param value the value to instantiate this class with.
  */
  public ByteValueImpl(byte value)
  {
    this.value = value;
  }

  public String toString()
  {
    return "" + value;
  }

  public byte getValue()
  {
    return value;
  }

  public int hashCode()
  {
    // The byte is sign-extended, so -1 hashes to -1.
    return value;
  }

  public boolean equals(Object o)
  {
    // Equal to any ByteValue holding the same byte, whatever its class.
    return (o instanceof ByteValue) &&
           getValue() == ((ByteValue)o).getValue();
  }
}
