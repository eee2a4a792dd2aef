package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.IntValue;

/**
* This value represents a simple value.
*/
public final class IntValueImpl implements IntValue {

  /* The value itself. */
  private final int value;

  /* Constructs an instance of this class.
   * @param value the value to instantiate this class with.
  */
  public IntValueImpl(int value)
  {
    this.value = value;
  }

  public String toString()
  {
    return "" + value;
  }

  public int getValue()
  {
    return value;
  }

  public int hashCode()
  {
    // The value is its own hash.
    return value;
  }

  public boolean equals(Object o)
  {
    // Equal to any IntValue with the same int, whatever its class.
    return (o instanceof IntValue) &&
           getValue() == ((IntValue)o).getValue();
  }
}
