package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.SharedClosureVersion;

/**
 * A class that enables unified access to a set of SharedClosureVersion objects
 * stored in an array. Just does interning, but is not very fast.
 */
public class SharedClosureVersionTable
{
  private SharedClosureVersion[] entries;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;

  /**
   * Creates an empty SharedClosureVersionTable using the supplied max-load-factor.
   */
  public SharedClosureVersionTable(double loadFactor) {
    // The upper bound of 0.9 keeps empty slots in the open-addressing array, which the probe loop
    // relies on to end.
    if (loadFactor < 0.1 || loadFactor > 0.9) {
      throw new IllegalArgumentException("Illegal load factor of " + loadFactor);
    }
    this.maxLoadFactor = loadFactor;
    entries = new SharedClosureVersion[128];
    nrOfEntries = 0;
    resizeLimit = (int)(entries.length * loadFactor);
  }

  /**
   * Creates an empty SharedClosureVersionTable using the default max-load-factor.
   */
  public SharedClosureVersionTable() {
    this(0.75);
  }
  
  
  /**
   * Gets the number of elements that were added to this HashTable through the intern() method.
   */
  public int size() {
    return nrOfEntries;
  }

  
  /**
   * Interns a SharedClosureVersion. Will return the same instance if another object is found that is "equal" to the specified one,
   * so that no two different instances hold the same data.
   * @param toIntern SharedClosureVersion to intern
   * @return SharedClosureVersion instance in the table that is equal to the specified toIntern one
   */
  public synchronized SharedClosureVersion intern(SharedClosureVersion toIntern) {

    // add to hashtable
    final int hash = toIntern.hashCode();
    
    // find index
    int index;
    int mask = entries.length - 1;
    SharedClosureVersion currEntry;
    // Linear probing: slot hash, then hash+1, wrapping around with the mask; a negative hash still
    // masks into the valid range.
    for (int i = 0; i < entries.length; i++) {
      index = (hash + i) & mask;
      currEntry = entries[index];
      if (currEntry == null) {
        // no entry found, add toIntern at the index position
        add(index, toIntern);
        return toIntern;
      }
      // Lookup relies on equals agreeing with hashCode; with unequal-but-equal-hashed objects the
      // probe just keeps going.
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
   * Adds a SharedClosureVersion instance to the table at the specified index.
   * Is used only by the intern method.
   * @param index index to put 'toAdd' at
   * @param toAdd SharedClosureVersion instance to add
   */
  private void add(int index, SharedClosureVersion toAdd) {
    entries[index] = toAdd;
    nrOfEntries++;
    
    if (nrOfEntries > resizeLimit) {
      final SharedClosureVersion[] oldEntries = entries;
      // Entries are re-inserted by intern, which counts them again; the recursive call holds the
      // lock already and lands in the doubled array, which has room.
      nrOfEntries = 0;
      entries = new SharedClosureVersion[oldEntries.length * 2];
      resizeLimit = (int)(entries.length * maxLoadFactor);
      SharedClosureVersion oldEntry;
      
      for (int i = 0; i < oldEntries.length; i++) {
        oldEntry = oldEntries[i];
        if (oldEntry != null) {
          intern(oldEntry);
        }
      }
    }
  }
  
}
