/*
 * Enumerates the elements of an array in index order; a null array acts as empty, and past the end
 * nextElement returns null instead of throwing.
 */
package com.sap.vmc.remserver;

import java.util.Enumeration;

public class ArrayEnumeration implements Enumeration {

  private Object[] objs = null;
  private int index = 0;

  public ArrayEnumeration() {

  }

  public ArrayEnumeration(Object[] objs)  {
    this.objs = objs;
  }

  public boolean hasMoreElements()  {

    if (objs == null)
      return false;
    if (index >= objs.length)
      return false;
    return true;
  }

  public Object nextElement()  {

    if (objs == null)
      return null;
    if (index >= objs.length)
      return null;
    else
      return objs[index++];
  }
}
