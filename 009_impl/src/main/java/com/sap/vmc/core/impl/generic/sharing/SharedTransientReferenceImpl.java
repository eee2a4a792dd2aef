package com.sap.vmc.core.impl.generic.sharing;

import com.sap.vmc.core.sharing.SharedTransientReference;

/**
 * Class implementing a transient reference pointing to a shared object.
 */
public class SharedTransientReferenceImpl extends SharedTransientReference {

  /**
   * Only the class is serialized; referent is transient, so after deserialization get() returns
   * null.
   */
  static final long serialVersionUID = -6180803889740343525L;

  private transient Object referent;

  /**
    * Construct new transient reference object refering to the given object.
    * @param referent object to reference
    */
  public SharedTransientReferenceImpl(Object referent) {
    this.referent = referent;
  }

  /**
    * Get reference of shared object.
    * @return referenced object
    */
  public Object get() {
    return referent;
  }
}
