package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.ClassObject;

/**
 * A table that holds ClassObjects and retrieves them through their unique id.
 */
public final class ClassObjectHashTable {

  /**
   * A separate chain node is used, so ClassObject needs no link field.
   */
  private static class Entry {
    ClassObject classObject;
    Entry next;
  }

  private Entry[] buckets;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;

  /**
   * Creates an empty ClassObjectHashTable using the default max-load-factor.
   */
  public ClassObjectHashTable() {
    maxLoadFactor = 5.0;
    buckets = new Entry[128];
    resizeLimit = (int)(buckets.length * maxLoadFactor);
  }

  /**
   * Gets the number of elements that were added to this table through the add() method.
   */
  public int size() {
    return nrOfEntries;
  }

  /**
   * Retrieves the ClassObjects from the table as an array.
   */
  public synchronized ClassObject[] toArray() {
    ClassObject[] result = new ClassObject[nrOfEntries];
    int pos = 0;
    for (Entry entry : buckets) {
      for (; entry != null; entry = entry.next) {
        result[pos++] = entry.classObject;
      }
    }
    return result;
  }

  /**
   * Retrieves a ClassObject from this table through its unique id, or null.
   */
  public synchronized ClassObject getClassObject(long id) {
    for (Entry entry = buckets[(int)(id & (buckets.length - 1))]; entry != null; entry = entry.next) {
      if (entry.classObject.getId() == id) {
        return entry.classObject;
      }
    }
    return null;
  }

  /**
   * Adds a ClassObject; the caller has checked that its id is not in the table yet.
   */
  public synchronized void add(ClassObject toAdd) {
    Entry entry = new Entry();
    entry.classObject = toAdd;
    link(entry);
    nrOfEntries++;

    if (nrOfEntries > resizeLimit) {
      final Entry[] oldBuckets = buckets;
      buckets = new Entry[oldBuckets.length * 2];
      resizeLimit = (int)(buckets.length * maxLoadFactor);
      for (Entry old : oldBuckets) {
        while (old != null) {
          // next is read first because link() sets it for the new buckets.
          Entry next = old.next;
          link(old);
          old = next;
        }
      }
    }
  }

  private void link(Entry entry) {
    final int bucket = (int)(entry.classObject.getId() & (buckets.length - 1));
    entry.next = buckets[bucket];
    buckets[bucket] = entry;
  }
}
