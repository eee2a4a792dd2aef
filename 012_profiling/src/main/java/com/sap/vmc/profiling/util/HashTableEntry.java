package com.sap.vmc.profiling.util;

import java.io.Serializable;

/**
 * An entry of a {@link HashTable}. Entries are chained through their own link field, so a lookup
 * or insert allocates nothing; subclasses define hashCode and equals.
 */
public abstract class HashTableEntry implements Serializable {

  private static final long serialVersionUID = -2207342929434546452L;

  /**
   * The link is transient, so a deserialized entry belongs to no table until it is put again.
   */
  transient HashTableEntry next;
}
