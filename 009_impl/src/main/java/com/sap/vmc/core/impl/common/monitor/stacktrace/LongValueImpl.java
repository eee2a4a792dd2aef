package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.LongValue;

/**
* This value represents a simple value.
*/
public final class LongValueImpl implements LongValue {

  /* The value itself. */
  private final long value;

  /* Constructs an instance of this class.
   * @param value the value to instantiate this class with.
  */
  public LongValueImpl(long value)
  {
    this.value = value;
  }

  public String toString()
  {
    return "" + value;
  }

  public long getValue()
  {
    return value;
  }

  public int hashCode()
  {
    // Folds the high word into the low one, so 0x100000001 hashes to 0. The cast keeps 32 bits, so
    // >> gives the same result as >>>.
    return (int)(value^(value>>32));
  }

  public boolean equals(Object o)
  {
    return (o instanceof LongValue) &&
           getValue() == ((LongValue)o).getValue();
  }
}
