package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.AddressValue;

/*******************************************************************************
 Handles references to objects when seen from the C-level, i.e. as an address.
 This type represents a value that internally only contains an address.
 ******************************************************************************/

public final class AddressValueImpl implements AddressValue {
  /* The address of the object or the type*/
  private final long address;
  
  /*---------------------------------------------------------------------------
  
     Constructor
  
  ---------------------------------------------------------------------------*/
  
  /**
   *  Constructs an instance of this class.
   *  @param address  the address.
   */
  public AddressValueImpl(long address)
  {
    // Zero is rejected so that an instance always stands for a real address; a zero reference is
    // read as a Java null before it ever gets here.
    if(0L == address) {
      throw new IllegalArgumentException("address is 0");
    }
    this.address = address;
  }
  
  /*---------------------------------------------------------------------------
  
     Object methods
  
  ---------------------------------------------------------------------------*/
  
  public String toString()
  {
    return "<unknown object>@" + Long.toHexString(address);
  }
  
  /*---------------------------------------------------------------------------
  
     AddressValue methods
  
  ---------------------------------------------------------------------------*/
 
  public long getAddress()
  {
    return address;
  }

  public int hashCode()
  {
    // Folds the high 32 bits into the low ones so that addresses differing only above bit 31 still
    // hash apart, e.g. 0x1_00000010 gives 0x11.
    return (int)(address^(address>>32));
  }

  public boolean equals(Object o)
  {
    // Matches any AddressValue implementation with the same address, so this type and other
    // AddressValue types compare equal by address alone.
    return (o instanceof AddressValue) &&
           getAddress() == ((AddressValue)o).getAddress();
  }
}
