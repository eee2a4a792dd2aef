package com.sap.vmc.profiling.util;

import com.sap.vmc.profiling.ClassLoaderObject;

/**
 * A table that holds ClassLoaderObjects and retrieves them through their unique id.
 */
public final class ClassLoaderObjectHashTable {

  /**
   * A separate chain node is used, so ClassLoaderObject needs no link field.
   */
  private static class Entry {
    ClassLoaderObject classLoaderObject;
    Entry next;
  }

  private Entry[] buckets;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;

  /**
   * Creates an empty ClassLoaderObjectHashTable using the default max-load-factor.
   */
  public ClassLoaderObjectHashTable() {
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
   * Retrieves the ClassLoaderObjects from the table as an array.
   */
  public synchronized ClassLoaderObject[] toArray() {
    ClassLoaderObject[] result = new ClassLoaderObject[nrOfEntries];
    int pos = 0;
    for (Entry entry : buckets) {
      for (; entry != null; entry = entry.next) {
        result[pos++] = entry.classLoaderObject;
      }
    }
    return result;
  }

  /**
   * Retrieves a ClassLoaderObject from this table through its unique id, or null.
   */
  public synchronized ClassLoaderObject getClassLoaderObject(long id) {
    for (Entry entry = buckets[(int)(id & (buckets.length - 1))]; entry != null; entry = entry.next) {
      if (entry.classLoaderObject.getId() == id) {
        return entry.classLoaderObject;
      }
    }
    return null;
  }

  /**
   * Adds a ClassLoaderObject; the caller has checked that its id is not in the table yet.
   */
  public synchronized void add(ClassLoaderObject toAdd) {
    Entry entry = new Entry();
    entry.classLoaderObject = toAdd;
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
    final int bucket = (int)(entry.classLoaderObject.getId() & (buckets.length - 1));
    entry.next = buckets[bucket];
    buckets[bucket] = entry;
  }
}
