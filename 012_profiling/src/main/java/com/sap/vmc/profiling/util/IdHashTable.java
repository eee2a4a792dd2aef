package com.sap.vmc.profiling.util;

/**
 * A table of mapping objects (classes, class loaders) that retrieves them through their unique id;
 * the pattern of SharedClosureObjectHashTable, with a separate chain node per object.
 */
abstract class IdHashTable<T> {

  private static class Entry<T> {
    T object;
    Entry<T> next;
  }

  private Entry<T>[] buckets;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;

  IdHashTable() {
    maxLoadFactor = 5.0;
    buckets = newBuckets(128);
    resizeLimit = (int)(buckets.length * maxLoadFactor);
  }

  abstract long idOf(T object);

  @SuppressWarnings("unchecked")
  private static <T> Entry<T>[] newBuckets(int length) {
    return new Entry[length];
  }

  /**
   * Gets the number of elements that were added to this table through the add() method.
   */
  public int size() {
    return nrOfEntries;
  }

  /**
   * Fills the array, which has size() elements, with the objects of the table.
   */
  synchronized T[] toArray(T[] result) {
    // The result must have at least size() slots, or this throws ArrayIndexOutOfBoundsException.
    int pos = 0;
    for (Entry<T> entry : buckets) {
      for (; entry != null; entry = entry.next) {
        result[pos++] = entry.object;
      }
    }
    return result;
  }

  /**
   * Retrieves an object through its unique id, or null.
   */
  synchronized T get(long id) {
    // The low bits of the id pick the bucket: with 128 buckets, id 300 goes to bucket 44.
    for (Entry<T> entry = buckets[(int)(id & (buckets.length - 1))]; entry != null; entry = entry.next) {
      if (idOf(entry.object) == id) {
        return entry.object;
      }
    }
    return null;
  }

  /**
   * Adds an object; the caller has checked that its id is not in the table yet.
   */
  public synchronized void add(T toAdd) {
    // Each object gets its own chain node, so T needs no link field, unlike a HashTableEntry.
    Entry<T> entry = new Entry<T>();
    entry.object = toAdd;
    link(entry);
    nrOfEntries++;

    // Past an average of 5 objects per bucket (640 at first), the buckets double and every node is
    // relinked by its id.
    if (nrOfEntries > resizeLimit) {
      final Entry<T>[] oldBuckets = buckets;
      buckets = newBuckets(oldBuckets.length * 2);
      resizeLimit = (int)(buckets.length * maxLoadFactor);
      for (Entry<T> old : oldBuckets) {
        while (old != null) {
          // next is read first because link() sets it for the new buckets.
          Entry<T> next = old.next;
          link(old);
          old = next;
        }
      }
    }
  }

  private void link(Entry<T> entry) {
    final int bucket = (int)(idOf(entry.object) & (buckets.length - 1));
    entry.next = buckets[bucket];
    buckets[bucket] = entry;
  }
}
