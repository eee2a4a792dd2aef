package com.sap.vmc.remserver;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Enumerates what the given iterator returns, in its order.
 */
public class IteratorEnumeration implements Enumeration {

  private final Iterator it;

  public IteratorEnumeration(Iterator it) {
    this.it = it;
  }

  public boolean hasMoreElements() {
    return it.hasNext();
  }

  public Object nextElement() {
    // Whatever the iterator throws once it is exhausted passes through unchanged.
    return it.next();
  }
}
