package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.MethodObject;

/**
 * An interning table for the abstract class MethodObject.
 * You can add MethodObjects and retrieve them through their methodID.
 */
public abstract class MethodObjectHashTable {

  private MethodObject[] buckets;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;

  /**
   * Creates an empty MethodObjectHashTable using the supplied max-load-factor.
   */
  public MethodObjectHashTable(double maxLoadFactor) {
    if (maxLoadFactor < 0.1 || maxLoadFactor > 10) {
      throw new IllegalArgumentException("Invalid max load factor: " + maxLoadFactor);
    }
    this.maxLoadFactor = maxLoadFactor;
    buckets = new MethodObject[128];
    nrOfEntries = 0;
    resizeLimit = (int)(buckets.length * maxLoadFactor);
  }

  /**
   * Creates an empty MethodObjectHashTable using the default max-load-factor.
   */
  public MethodObjectHashTable() {
    this(5.0);
  }
  
  
  /**
   * Gets the number of elements that were added to this HashTable through the add() method.
   */
  public int size() {
    return nrOfEntries;
  }

  
  /**
   * Retrieves a MethodObject from this hashtable through its unique methodID.
   */
  public synchronized MethodObject getMethodObject(long methodID) {
    assert methodID != -1;
    
    // Only the low bits of the id select the bucket, and the long is narrowed before masking.
    int bucket = (int)methodID & (buckets.length - 1);
    MethodObject entry = buckets[bucket];
    while (entry != null) {
      if (entry.getId() == methodID) {
        return entry;
      }
      entry = getNext(entry);
    }
    return null;
  }
  
  
  /**
   * Adds a MethodObject
   * @param toAdd MethodObject to add
   */
  public synchronized void add(MethodObject toAdd) {
    // Duplicate ids are caught only when assertions are enabled; otherwise both entries stay in
    // the chain and lookups find the newer one.
    assert getMethodObject(toAdd.getId()) == null;
    
    // add to hashtable
    final long id = toAdd.getId();
    final int bucket = (int)(id & (buckets.length - 1));
    setNext(toAdd, buckets[bucket]);
    buckets[bucket] = toAdd;
    nrOfEntries++;
    
    if (nrOfEntries > resizeLimit) {
      final MethodObject[] oldBuckets = buckets;
      // The count is reset because the recursive add calls below count every entry again.
      nrOfEntries = 0;
      buckets = new MethodObject[oldBuckets.length * 2];
      resizeLimit = (int)(buckets.length * maxLoadFactor);
      for (int i = 0; i < oldBuckets.length; i++) {
        MethodObject entry = oldBuckets[i];
        while (entry != null) {
          // next is read first because the recursive add relinks entry into the new buckets.
          MethodObject next = getNext(entry);
          // add without considering multi-threading.
          add(entry);
          entry = next;
        }
      }
    }

  }

  
  
  protected abstract void setNext(MethodObject methDesc, MethodObject next);

  protected abstract MethodObject getNext(MethodObject methDesc);

}
