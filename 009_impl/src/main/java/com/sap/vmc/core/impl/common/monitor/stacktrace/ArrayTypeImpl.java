/*
 * Describes an array class by adding one component-type character to the common type data kept by
 * the superclass. The character is checked once in the constructor and then only read back, so
 * every instance holds a character that passed isValidTypeChar.
 */
package com.sap.vmc.core.impl.common.monitor.stacktrace;

import com.sap.vmc.core.monitor.stacktrace.ArrayType;

public final class ArrayTypeImpl extends TypeImpl implements ArrayType {
  /* The component type.*/
  private final char  componentType;

  /*---------------------------------------------------------------------------

     Constructor
     
  ---------------------------------------------------------------------------*/

  public ArrayTypeImpl(long     address,
                       long     classLoaderAddress,
                       String   name,
                       boolean  isShared,
                       char     componentType)
  {
    super(address,classLoaderAddress,name,isShared);
    // The check runs after the superclass constructor, so bad superclass arguments fail first.
    if(!isValidTypeChar(componentType)) {
      throw new IllegalArgumentException("Illegal componentType '" + componentType + "'");
    }
    this.componentType = componentType;
  }

  /*---------------------------------------------------------------------------

     ArrayType methods

  ---------------------------------------------------------------------------*/

  public char componentType()
  {
    return componentType;
  }
}
