package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.SharedClosureObject;

/**
 * A table that holds SharedClosureObjects and retrieves them through their unique id.
 */
public final class SharedClosureObjectHashTable {

  /**
   * A separate chain node is used, so SharedClosureObject needs no link field and one object can
   * be in several tables.
   */
  private static class Entry {
    SharedClosureObject sharedClosureObject;
    Entry next;
  }

  private Entry[] buckets;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;

  /**
   * Creates an empty SharedClosureObjectHashTable using the supplied max-load-factor.
   */
  public SharedClosureObjectHashTable(double maxLoadFactor) {
    if (maxLoadFactor < 0.1 || maxLoadFactor > 10) {
      throw new IllegalArgumentException("Invalid max load factor: " + maxLoadFactor);
    }
    this.maxLoadFactor = maxLoadFactor;
    buckets = new Entry[128];
    nrOfEntries = 0;
    resizeLimit = (int)(buckets.length * maxLoadFactor);
  }

  /**
   * Creates an empty SharedClosureObjectHashTable using the default max-load-factor.
   */
  public SharedClosureObjectHashTable() {
    this(5.0);
  }
  
  
  /**
   * Gets the number of elements that were added to this HashTable through the add() method.
   */
  public int size() {
    return nrOfEntries;
  }

  
  /**
   * Retrieves the SharedClosureObjects from the table as an array. Useless if you need to do a lot of work on the
   * data, as it's slow.
   */
  public synchronized SharedClosureObject[] toArray() {
    // size() must match the number of chained entries exactly, or the array overflows or the
    // assert fails.
    SharedClosureObject[] result = new SharedClosureObject[this.size()];
    // copy data from buckets into result
    int pos = 0;
    Entry entry;
    for (int i = 0; i < buckets.length; i++) {
      entry = buckets[i];
      while (entry != null) {
        result[pos] = entry.sharedClosureObject;
        pos++;
        entry = entry.next;
      }
    }
    assert(pos == result.length);
    return result;
  }
  
  
  /**
   * Retrieves a SharedClosureObject from this hashtable through its unique id.
   */
  public synchronized SharedClosureObject getSharedClosureObject(long sharedClosureVersionID) {
    assert sharedClosureVersionID != -1;
    
    // The id is narrowed to int before masking; this must match the bucket choice in add.
    int bucket = (int)sharedClosureVersionID & (buckets.length - 1);
    
    Entry entry = buckets[bucket];
    while (entry != null) {
      if (entry.sharedClosureObject.getId() == sharedClosureVersionID) {
        return entry.sharedClosureObject;
      }
      entry = entry.next;
    }
    
    return null;
  }
  
  
  // TODO This should also check if this closure has occured once before from this location
  public synchronized void add(SharedClosureObject mergedClosure) {
    // This check only runs when assertions are enabled.
    assert getSharedClosureObject(mergedClosure.getId()) == null;
    Entry entry = new Entry();

    entry.sharedClosureObject = mergedClosure;

    // add to hashtable
    final long id = mergedClosure.getId();
    final int bucket = (int)(id & (buckets.length - 1));
    entry.next = buckets[bucket];
    buckets[bucket] = entry;
    nrOfEntries++;
    
    if (nrOfEntries > resizeLimit) {
      final Entry[] oldBuckets = buckets;
      // The recursive add calls re-count every entry, and each call wraps its object in a fresh
      // Entry.
      nrOfEntries = 0;
      buckets = new Entry[oldBuckets.length * 2];
      resizeLimit = (int)(buckets.length * maxLoadFactor);
      for (int i = 0; i < oldBuckets.length; i++) {
        entry = oldBuckets[i];
        while (entry != null) {
          // add without considering multi-threading.
          add(entry.sharedClosureObject);
          // The old Entry's next is untouched by add, because add builds a new Entry, so it can be
          // read after the call.
          entry = entry.next;
        }
      }
    }

  }

}
