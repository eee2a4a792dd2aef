package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.SharingDomainObject;

/**
 * A class that enables unified access to a set of SharingDomainObjects
 * stored in an array. Just does interning, but is not very fast.
 */
public class SharingDomainObjectTable
{
  private SharingDomainObject[] entries;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;

  /**
   * Creates an empty SharingDomainObjectTable using the supplied max-load-factor.
   */
  public SharingDomainObjectTable(double loadFactor) {
    // At most 90% full, so an empty slot always remains and intern always terminates before
    // probing all slots.
    if (loadFactor < 0.1 || loadFactor > 0.9) {
      throw new IllegalArgumentException("Illegal load factor of " + loadFactor);
    }
    this.maxLoadFactor = loadFactor;
    entries = new SharingDomainObject[128];
    nrOfEntries = 0;
    resizeLimit = (int)(entries.length * loadFactor);
  }

  /**
   * Creates an empty SharingDomainObjectTable using the default max-load-factor.
   */
  public SharingDomainObjectTable() {
    this(0.75);
  }
  
  
  /**
   * Gets the number of elements that were added to this HashTable through the intern() method.
   */
  public int size() {
    return nrOfEntries;
  }

  
  /**
   * Interns a SharingDomainObject. Will return the same instance if another object is found that is "equal" to the specified one,
   * so that no two different instances hold the same data.
   * @param toIntern SharingDomainObject to intern
   * @return SharingDomainObject instance in the table that is equal to the specified toIntern one
   */
  public synchronized SharingDomainObject intern(SharingDomainObject toIntern) {

    // add to hashtable
    final int hash = toIntern.hashCode();
    
    // find index
    int index;
    // The array length is always a power of two (128, doubling), so the mask wraps probe
    // positions.
    int mask = entries.length - 1;
    SharingDomainObject currEntry;
    for (int i = 0; i < entries.length; i++) {
      index = (hash + i) & mask;
      currEntry = entries[index];
      if (currEntry == null) {
        // no entry found, add toIntern at the index position
        add(index, toIntern);
        return toIntern;
      }
      // Equality is value-based via equals, so the first stored instance becomes the shared one.
      if (currEntry.equals(toIntern)) {
        // entry found, return it
        return currEntry;
      }
    }
    // this should never happen, as the hashtable gets resized as soon as it's 90% full
    // so there must always be an empty place!
    assert false;
    return null;
  }
  
  
  /**
   * Adds a SharingDomainObject instance to the table at the specified index.
   * Is used only by the intern method.
   * @param index index to put 'toAdd' at
   * @param toAdd SharingDomainObject instance to add
   */
  private void add(int index, SharingDomainObject toAdd) {
    entries[index] = toAdd;
    nrOfEntries++;
    
    if (nrOfEntries > resizeLimit) {
      final SharingDomainObject[] oldEntries = entries;
      // The count is reset since each old entry is counted again by intern during rehashing.
      nrOfEntries = 0;
      entries = new SharingDomainObject[oldEntries.length * 2];
      resizeLimit = (int)(entries.length * maxLoadFactor);
      SharingDomainObject oldEntry;
      
      for (int i = 0; i < oldEntries.length; i++) {
        oldEntry = oldEntries[i];
        if (oldEntry != null) {
          // Re-interning never finds a duplicate, because the old entries were already distinct,
          // so each one is placed again.
          intern(oldEntry);
        }
      }
    }
  }
  
}
