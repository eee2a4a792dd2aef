package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.NonNullValue;

/*******************************************************************************
 Handles references to objects when the objects are not known.
 This type represents a magic value that represents an unknown object.
 ******************************************************************************/

public final class NonNullValueImpl implements NonNullValue {
  /**
   * Single shared instance; the private constructor keeps it unique, so it can be compared by
   * identity.
   */
  private static final NonNullValueImpl nonNullValue = new NonNullValueImpl();
  
  /*---------------------------------------------------------------------------
  
     Constructor
  
  ---------------------------------------------------------------------------*/

  public static NonNullValueImpl getNonNullValue()
  {
    return nonNullValue;
  }

  private NonNullValueImpl()
  {
    // Empty
  }
  
  /*---------------------------------------------------------------------------
  
     Object methods
  
  ---------------------------------------------------------------------------*/
  
  public String toString()
  {
    return "<unknown object>@<unknown address>";
  }
}
