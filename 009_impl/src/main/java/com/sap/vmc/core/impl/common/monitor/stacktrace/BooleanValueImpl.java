package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.BooleanValue;

/**
* This value represents a simple value.
*/
public final class BooleanValueImpl implements BooleanValue {

  /* The value itself. */
  private final boolean value;

  /* Constructs an instance of this class.
   * @param value the value to instantiate this class with.
  */
  public BooleanValueImpl(boolean value)
  {
    this.value = value;
  }

  public String toString()
  {
    return "" + value;
  }

  public boolean getValue()
  {
    return value;
  }

  public int hashCode()
  {
    // Consistent with equals: true hashes to 1 and false to 0.
    return value ? 1 : 0;
  }

  public boolean equals(Object o)
  {
    // Equal to any BooleanValue with the same value, not only this class.
    return (o instanceof BooleanValue) &&
           getValue() == ((BooleanValue)o).getValue();
  }
}
