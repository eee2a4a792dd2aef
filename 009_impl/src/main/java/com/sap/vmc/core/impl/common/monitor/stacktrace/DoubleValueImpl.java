package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.DoubleValue;

/**
* This value represents a simple value.
*/

public final class DoubleValueImpl implements DoubleValue {

  /* The value itself. */
  private final double value;

  /* Constructs an instance of this class.
   * @param value the value to instantiate this class with.
  */
  public DoubleValueImpl(double value)
  {
    this.value = value;
  }

  /*--------------------------------------------------------------------------
  
     Object methods
  
  --------------------------------------------------------------------------*/

  public String toString()
  {
    return "" + value;
  }

  /*--------------------------------------------------------------------------
  
     DoubleValue methods
  
  --------------------------------------------------------------------------*/

  public double getValue()
  {
    return value;
  }

  public int hashCode()
  {
    // Hashes the bit pattern because a double cannot be folded directly; the fold matches the
    // style used for long addresses.
    long v = Double.doubleToLongBits(value);
    return (int)(v^(v>>32));
  }

  public boolean equals(Object o)
  {
    // Compares with ==, so NaN never equals itself, and 0.0 equals -0.0 even though their hash
    // codes differ.
    return (o instanceof DoubleValue) &&
           getValue() == ((DoubleValue)o).getValue();
  }
}
