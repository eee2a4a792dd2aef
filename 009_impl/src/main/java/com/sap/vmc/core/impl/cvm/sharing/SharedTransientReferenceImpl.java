/*
 * Holds a referent through a native transient reference created in the constructor; get returns
 * whatever that native reference currently yields.
 */
package com.sap.vmc.core.impl.cvm.sharing;

import com.sap.vmc.core.sharing.SharedTransientReference;

public class SharedTransientReferenceImpl extends SharedTransientReference {
  static final long serialVersionUID = -5129309412158948289L;
  private NativeSharedTransientReferenceImpl nativeImpl;

  public SharedTransientReferenceImpl(Object referent) {
    nativeImpl = new NativeSharedTransientReferenceImpl(referent);
  }

  public Object get() {
    return nativeImpl.get();
  }
}
