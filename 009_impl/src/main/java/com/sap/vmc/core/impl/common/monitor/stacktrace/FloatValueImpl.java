package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.FloatValue;

/**
* This value represents a simple value.
*/
public final class FloatValueImpl implements FloatValue {

  /* The value itself. */
  private final float value;

  /* Constructs an instance of this class.
   * @param value the value to instantiate this class with.
  */
  public FloatValueImpl(float value)
  {
    this.value = value;
  }

  public String toString()
  {
    // Float's text form, e.g. "1.5" or "NaN".
    return "" + value;
  }

  public float getValue()
  {
    return value;
  }

  public int hashCode()
  {
    // The value's bit pattern, e.g. 1.0f hashes to 0x3f800000.
    return Float.floatToIntBits(value);
  }

  public boolean equals(Object o)
  {
    return (o instanceof FloatValue) &&
           getValue() == ((FloatValue)o).getValue();
  }
}
