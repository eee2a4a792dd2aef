package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.MethodLocation;
import com.sap.vmc.profiling.MethodObject;

/**
 * An interning table for the abstract class MethodLocation.
 */
public abstract class MethodLocationHashTable {

  private MethodLocation[] buckets;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;

  /**
   * Creates an empty MethodLocationHashTable using the supplied max-load-factor.
   */
  public MethodLocationHashTable(double maxLoadFactor) {
    if (maxLoadFactor < 0.1 || maxLoadFactor > 10) {
      throw new IllegalArgumentException("Invalid max load factor: " + maxLoadFactor);
    }
    this.maxLoadFactor = maxLoadFactor;
    // The bucket count starts at 128 and only ever doubles, so it stays a power of two and "&
    // (length - 1)" is a valid bucket mask.
    buckets = new MethodLocation[128];
    nrOfEntries = 0;
    // With the default factor 5.0 this gives 640, so chains average up to five entries before the
    // table grows.
    resizeLimit = (int)(buckets.length * maxLoadFactor);
  }
  
  /**
   * Creates an empty MethodLocationHashTable using the default max-load-factor.
   */
  public MethodLocationHashTable() {
    this(5.0);
  }
  
  
  /**
   * Gets the number of elements that were added to this HashTable through the intern() method.
   */
  public int size() {
    return nrOfEntries;
  }

  
  private MethodLocation getMethodLocation(MethodObject methDesc, int bcIndex) {
    assert bcIndex != -1;
    // This hash must equal what MethodLocation.hashCode() returns for the same method and index,
    // or intern() files entries under buckets that lookups never search.
    int hash = methDesc.hashCode() ^ bcIndex;
    int bucket = hash & (buckets.length - 1);
    
    MethodLocation entry = buckets[bucket];
    while (entry != null) {
      // The method is compared by identity, so this only matches when MethodObjects are themselves
      // interned.
      if (entry.getMethod() == methDesc && entry.getLineNumber() == bcIndex) {
        return entry;
      }
      entry = getNext(entry);
    }
    
    return null;
  }
  
  
  /**
   * Interns information about the location of a MethodObject's bytecode index. Will return a
   * MethodLocation that refers to the MethodObject and the specified bcIndex (assert that bcIndex is not -1).
   */
  public synchronized MethodLocation intern(MethodObject methDesc, int lineNumber) {
    MethodLocation toIntern = getMethodLocation(methDesc, lineNumber);
    if (toIntern != null) {
      return toIntern;
    }
    toIntern = newMethodLocation(methDesc, lineNumber);
    
    // add to hashtable
    final int bucket = toIntern.hashCode() & (buckets.length - 1);
    setNext(toIntern, buckets[bucket]);
    buckets[bucket] = toIntern;
    nrOfEntries++;
    
    if (nrOfEntries > resizeLimit) {
      final MethodLocation[] oldBuckets = buckets;
      // Rehashing relinks the existing entries in place and never allocates; nrOfEntries stays
      // valid because no entry is added twice.
      buckets = new MethodLocation[oldBuckets.length * 2];
      resizeLimit = (int)(buckets.length * maxLoadFactor);
      for (int i = 0; i < oldBuckets.length; i++) {
        MethodLocation entry = oldBuckets[i];
        while (entry != null) {
          // next must be read before setNext overwrites the link to this entry.
          MethodLocation next = getNext(entry);
          final int newBucket = entry.hashCode() & (buckets.length - 1);
          setNext(entry, buckets[newBucket]);
          buckets[newBucket] = entry;
          entry = next;
        }
      }
    }
    return toIntern;

  }

  
  protected abstract void setNext(MethodLocation entry, MethodLocation next);

  protected abstract MethodLocation getNext(MethodLocation entry);

  protected abstract MethodLocation newMethodLocation(MethodObject methDesc, int lineNumber);

}
