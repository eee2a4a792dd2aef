package com.sap.vmc.profiling.util;

import java.util.Arrays;

/**
 * A hash table of entries that chain themselves (see {@link HashTableEntry}). An entry is found by
 * a probe that is equal to it. An entry can be in one table at a time only.
 */
public class HashTable<T extends HashTableEntry> {

  private HashTableEntry[] buckets;
  private int nrOfEntries;
  private int resizeLimit;
  private final double maxLoadFactor;

  public HashTable() {
    maxLoadFactor = 5.0;
    buckets = new HashTableEntry[128];
    // At 128 buckets and a load factor of 5, the first resize comes at the 641st entry.
    resizeLimit = (int)(buckets.length * maxLoadFactor);
  }

  public int size() {
    return nrOfEntries;
  }

  public void clear() {
    // The bucket array keeps its grown length and resizeLimit after a clear.
    Arrays.fill(buckets, null);
    nrOfEntries = 0;
  }

  /**
   * Returns the entry equal to the probe, or null.
   */
  @SuppressWarnings("unchecked")
  public T get(T probe) {
    for (HashTableEntry entry = buckets[bucket(probe, buckets.length)]; entry != null; entry = entry.next) {
      if (entry.equals(probe)) {
        return (T) entry;
      }
    }
    return null;
  }

  /**
   * Adds an entry; the caller has checked with get() that no equal entry is in the table.
   */
  public void put(T entry) {
    // There is no duplicate check here: an entry equal to one already present would be chained and
    // counted a second time.
    int bucket = bucket(entry, buckets.length);
    entry.next = buckets[bucket];
    buckets[bucket] = entry;
    nrOfEntries++;

    if (nrOfEntries > resizeLimit) {
      HashTableEntry[] oldBuckets = buckets;
      // Doubling keeps the length a power of two, which the mask in bucket() relies on.
      buckets = new HashTableEntry[oldBuckets.length * 2];
      resizeLimit = (int)(buckets.length * maxLoadFactor);
      for (HashTableEntry old : oldBuckets) {
        while (old != null) {
          // next is read first because the entry is relinked into the new buckets.
          HashTableEntry next = old.next;
          int b = bucket(old, buckets.length);
          old.next = buckets[b];
          buckets[b] = old;
          old = next;
        }
      }
    }
  }

  private static int bucket(HashTableEntry entry, int length) {
    int hash = entry.hashCode();
    // The high 16 bits are folded into the low ones, so hashes that differ only in high bits still
    // spread out under the mask.
    return (hash ^ (hash >>> 16)) & (length - 1);
  }

  /**
   * Returns an iterator over the entries; it can be used again after reset().
   */
  public Iterator iterator() {
    return new Iterator();
  }

  /**
   * Walks the buckets of the table as they are at the last reset(); the table must not change
   * while it walks.
   */
  public class Iterator {

    private HashTableEntry[] table;
    private int bucket;
    private HashTableEntry current;

    Iterator() {
      reset();
    }

    public void reset() {
      // The iterator walks the array it took at reset(), so a put that resizes afterwards is not
      // seen until the next reset().
      table = buckets;
      bucket = -1;
      current = null;
      advance();
    }

    public boolean hasNext() {
      return current != null;
    }

    @SuppressWarnings("unchecked")
    public T next() {
      HashTableEntry result = current;
      if (result == null) {
        throw new java.util.NoSuchElementException();
      }
      current = current.next;
      if (current == null) {
        advance();
      }
      return (T) result;
    }

    private void advance() {
      while (current == null && ++bucket < table.length) {
        current = table[bucket];
      }
    }
  }
}
