package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.CharValue;

/**
* This value represents a simple value.
*/
public final class CharValueImpl implements CharValue {

  /* The value itself. */
  private final char value;

  /* Constructs an instance of this class.
   * @param value the value to instantiate this class with.
  */
  public CharValueImpl(char value)
  {
    this.value = value;
  }

  public String toString()
  {
    // Gives the character itself, not its code: 'A' prints as "A" but hashes to 65.
    return "" + value;
  }

  public char getValue()
  {
    return value;
  }

  public int hashCode()
  {
    return value;
  }

  public boolean equals(Object o)
  {
    return (o instanceof CharValue) &&
           getValue() == ((CharValue)o).getValue();
  }
}
