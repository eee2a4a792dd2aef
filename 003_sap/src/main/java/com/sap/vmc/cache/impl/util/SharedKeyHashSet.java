package com.sap.vmc.cache.impl.util;

import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.mutable.MutableStringRef;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A set for storing string keys.
 * The implementation is a hash table.
 * <p>
 * The hash table is stored in shared closures.
 * 
 */
public class SharedKeyHashSet implements SharedKeySet {

   /**
    * Virtual Machine Container: a logger will be acquired.
    */
   private final static Location location = Location
            .getLocation(SharedKeyHashSet.class);

   /**
    * The shared closure and lock names are this prefix plus "_" and the key set name, so two
    * instances with the same name share one table.
    */
   private static final String SC_KEY_SET = "KeySet";
   private static final String LOCK_KEY_SET = "KeySetLock";
      
   /**
    * With a load factor of 0.75 an optimum performance can be reached
    */
   private static final float DEFAULT_LOAD_FACTOR = 0.75f;
   
   /**
    * The number of buckets is a power of 2.
    * The initial number of buckets for this set.
    */
   private static final int INITIAL_NUMBER_BUCKETS = 16;

   /**
    * The set is shrunk to half the number of buckets when the number of
    * entries falls below (number of buckets) * RESIZE_HELPER.
    */
   private static final float RESIZE_HELPER = 0.1875f;
   
   
   /** Used as lock for synchronizing */
   private final SharedLock globalLock;

   /**
    * Determines the current sharing domain.
    */
   private final SharingDomain domain;

   /**
    * Name of the key set.
    * Used as a suffix of SC_KEY_SET and LOCK_KEY_SET.
    */
   private final String keySetName;
   
   /**
    * The shared closure holding the key set data.
    */
   private MappableSharedClosure keySetSC;

   /**
    * Number of buckets used when the key set data is created.
    */
   private int numberBuckets;
   
   /**
    * The key set data, consisting of arrays.<br>
    * <code>key, hash</code>: arrays for keys, and hash values of the keys<br>
    * <code>bucketStart</code>: for each bucket the index of its first entry,
    * or -1 if the bucket is empty<br>
    * <code>next</code>: for each entry the index of the next entry in the same
    * bucket, or -1 at the end of the bucket.
    * <p>
    * It is possible to store several keys at different indices
    * in the same bucket.
    * <p>
    * The free entries are kept in a linked list via <code>next</code>;
    * <code>freeIndex</code> points to the index of the first free entry.
    */
   private KeySetData keySetData;
   
   /**
    * Constructs the key set with the domain.
    * Only the default definitions are used.
    * 
    * @param domain the domain of this class
    */
   public SharedKeyHashSet (SharingDomain domain) {
      // Gives the default name, so every instance built this way shares the same closure and lock.
      this(domain, "Default", INITIAL_NUMBER_BUCKETS);
   }
   
   /**
    * Constructs the key set with the domain and the name of the key set.
    * 
    * @param domain the domain of this class
    * @param keySetName the name of the key set
    */
   public SharedKeyHashSet (SharingDomain domain, String keySetName) {
      this(domain, keySetName, INITIAL_NUMBER_BUCKETS);
   }
   
   /**
    * Constructs the set with domain, name and the number of buckets.
    * The number of buckets is given as a parameter.<br>
    * Since there is a hash lookup, the number of buckets should be
    * a power of 2.<br>
    * 
    * @param domain the domain of this class
    * @param keySetName the name of the key set
    * @param numberBuckets number of buckets
    */
   public SharedKeyHashSet (SharingDomain domain, String keySetName, int numberBuckets) {
      // Not rounded here; createKeySetData rounds up to a power of 2 when the table is first
      // created, for example 20 becomes 32.
      this.numberBuckets = numberBuckets;
      this.domain = domain;
      this.keySetName = keySetName;
      this.globalLock = domain.getSharedLock(LOCK_KEY_SET + "_" + keySetName);
      this.keySetSC = domain.getMappableSharedClosure(SC_KEY_SET + "_" + keySetName);
      // Maps whatever closure already exists under this name; keySetData stays null until the
      // first add creates one.
      this.keySetData = (KeySetData) keySetSC.map();
   }
   
   /**
    * Returns the number of entries in this set. <br>
    * {@inheritDoc}
    */
   public int count() {
      KeySetData keySetData = checkClosure();
      if (keySetData == null) return 0;

      // sumCount counts stored keys, not array slots; removed keys give their slot back to the
      // free list.
      return keySetData.sumCount.get();
   }
   
   /**
    * Returns the size of the shared closure.<br>
    * It is some (redundant) information in addition to the number of
    * entries in the shared closure.
    * @return the size of the shared closure, 0 if there is none.
    */
   public int size() {
      checkClosure();
      int retValue = keySetSC.getSize();
      // A result of -1 is treated as "no closure" and reported as 0.
      if (retValue == -1) retValue = 0;
      return retValue;
   }
   
   /**
    * Indicates whether this hash table is empty.
    * @return true if there is no included element; false otherwise.
    */
   public boolean isEmpty() {
      return count() == 0;
   }
   
   /**
    * The key is stored in the set moved in the correct bucket.
    * Free slot is searched and the key hash and the next-index are entered in the arrays.
    * 
    * The search in the target bucket is done with the next-pointers
    * (from the bucket word). The bucket word points to the first index,
    * the next word to the second key, and so on. The search ends when
    * -1 is found.
    * 
    * <p>
    * When the last free entry is used (out of key.length()), a resize process is started.
    * A new key set is created with a two time larger number of buckets and 
    * the elements are copied from the original data.
    * </p>
    * The set is only changed if an element was added, i.e. not existed before.<br>
    * 
    * @param key to be added to the set
    * @return the size change of the shared closure. 
    */
   public int add(final String key) {
      final int newHash = key.hashCode();
      // A one-element array so the anonymous Runnable can hand the size change back out of the
      // locked block.
      final int[] incr = {0};
      globalLock.executeLocked(new Runnable() {
         public void run() {
            KeySetData keySetData = checkClosure();
            if (keySetData == null) {
               keySetData = createKeySetData(numberBuckets);
               if (location.beDebug()) {
                  location.debugT("The key set shared closure \"{0}\" for domain \"{1}\" is created.",
                        Args.set(keySetName, domain));
               }
               // A newly created closure counts its whole size as growth, since before there was
               // none.
               incr[0] += keySetData.sizeCount.get();
            }
            int buckets = keySetData.bucketStart.length();
            // Uses the current array length rather than numberBuckets, because resizes change the
            // bucket count.
            int index = indexFor(newHash, buckets);

            // Find the last entry in the bucket, if the key exists return.
            int i = keySetData.bucketStart.getElementAt(index);
            // previous starts equal to the bucket head, so it is -1 exactly when the bucket is
            // empty and the new entry must become the head.
            int previous = i;
            try {
               while (i != -1) {
                  if (keySetData.hash.getElementAt(i) == newHash &&
                      eq(keySetData.key.getElementAt(i), key)) {
                     // A duplicate key changes nothing and returns 0.
                     return;
                  }
                  previous = i;
                  i = keySetData.next.getElementAt(i);
               }
            } catch (ArrayIndexOutOfBoundsException ex) {
               location.traceThrowableT(500, "While checking whether string \"{2}\" is already stored in the set. The index {0} does not fit to the array (length: {1}).\n" +
                     "keySetData: key=\"{2}\" previous={3}",
                     Args.set(i, keySetData.next.length(), key, previous), ex);
               throw ex;
            }
            int freeIndex = keySetData.freeIndex.get();
            int oldCount = -1;
            try {
               if (previous == -1) {
                  keySetData.bucketStart.setElementAt(index, freeIndex);
               }
               else {
                  keySetData.next.setElementAt(previous, freeIndex);
               }
               keySetData.key.setElementAt(freeIndex, key);
               keySetData.hash.setElementAt(freeIndex, newHash);
               
               // The free list is threaded through next, so the new head must be read before next
               // of the used slot is overwritten with -1.
               keySetData.freeIndex.set(keySetData.next.getElementAt(freeIndex));
               keySetData.next.setElementAt(freeIndex, -1);
               oldCount = keySetData.sumCount.get();
               keySetData.sumCount.set(oldCount + 1);
            } catch (ArrayIndexOutOfBoundsException ex) {
               location.traceThrowableT(500, "The index {0} does not fit to the array (length: {1}).\n" +
                     "keySetData: key=\"{2}\" newHash={3} previous={4} index={5} oldCount={6}",
                     Args.set(freeIndex, keySetData.key.length(), key, newHash, previous, index, oldCount), ex);
               throw ex;
            }
            // Entries are capacity * 0.75 + 1, so for 16 buckets there are 13 slots; storing the
            // 13th key uses the last free slot and doubles to 32 buckets with 25 slots before
            // another add can need a slot.
            if (oldCount+1 == keySetData.key.length()) {
               // resize is necessary
               int oldSize = keySetData.sizeCount.get();
               int newSize = resize(2 * buckets);
               incr[0] = incr[0] + (newSize - oldSize);
            }
         }
      });
      // Positive when the closure was created or grown; 0 when the key was already present.
      return incr[0];
   }
   
   /**
    * The hash from the key defines the bucket.
    * Only this bucket is checked.
    * 
    * @param key to test whether it is part of the set
    * @return true, if the key is found in the set; false otherwise
    */
   public boolean contains(String key) {
      int newHash = key.hashCode();
      KeySetData keySetData = checkClosure();
      // Reads without the global lock, so it relies on checkClosure for a current mapping.
      if (keySetData == null) return false;
      int buckets = keySetData.bucketStart.length();
      int index = indexFor(newHash, buckets);

      // Trying to find appropriate key
      for (int i = keySetData.bucketStart.getElementAt(index); 
           i != -1; i = keySetData.next.getElementAt(i)) {
         String currentStr = keySetData.key.getElementAt(i);
         // check the key, it may be already removed
         if (currentStr == null) return false;
         if (keySetData.hash.getElementAt(i) == newHash &&
             eq(currentStr, key)) {
            return true;
         }
      }
      return false;
   }
   
   /**
    * Removes the key from the set.
    * If the key is not part of the set, nothing happens (no exception).
    * If the set shrinks, it does not mean, that the size of the closure
    * is smaller.<br>
    * <p>
    * When the number of keys falls below the RESIZE_HELPER fraction
    * of the number of buckets, a resize process is started.
    * A new key set is created with two times smaller number of buckets and 
    * the elements are copied from the original data.
    * </p>
    * @param key to be removed from the set
    * @return the size change of the shared closure. 
    */
   public int remove (final String key) {
      final int newHash = key.hashCode();
      final int[] incr = {0};
      globalLock.executeLocked(new Runnable() {
         public void run() {
            KeySetData keySetData = checkClosure();
            if (keySetData == null) return;
   
            int buckets = keySetData.bucketStart.length();
            int index = indexFor(newHash, buckets);
            // Unlike add, previous stays -1 until a predecessor is found, so -1 means the match is
            // the bucket head.
            int previous = -1;
            
            // Find the entry holding the key and its predecessor in the bucket.
            int i = keySetData.bucketStart.getElementAt(index);
            while (i != -1) {
               if (keySetData.hash.getElementAt(i) == newHash &&
                   eq(key, keySetData.key.getElementAt(i))) {
                  break;
               }
               previous = i;
               i = keySetData.next.getElementAt(i);
            }
            // A key not in the set leaves the table untouched and returns 0.
            if (i == -1) return;
   
            // The slot is cleared so readers and the iterator see it as empty.
            keySetData.key.setElementAt(i, null);
            int oldCount = keySetData.sumCount.get();
            keySetData.sumCount.set(oldCount - 1);
   
            // Update next index
            int next = keySetData.next.getElementAt(i);
            // Unlink from the bucket chain before the slot's next is reused for the free list.
            if (previous == -1)
               keySetData.bucketStart.setElementAt(index, next);
            else
               keySetData.next.setElementAt(previous, next);
                        
            // put the removed entry at the head of the free list
            int oldFreeIndex = keySetData.freeIndex.get();
            
            keySetData.freeIndex.set(i);
            // The freed slot becomes the free-list head and its next points to the old head.
            keySetData.next.setElementAt(i, oldFreeIndex);

            // Shrink the set when it is sparsely filled
            if (buckets > INITIAL_NUMBER_BUCKETS / 2
                  && oldCount-1 < buckets * RESIZE_HELPER) {
               // resize down is necessary
               int oldSize = keySetData.sizeCount.get();
               int newSize = resize(buckets / 2);
               incr[0] = incr[0] + (newSize - oldSize);
            }
         }
      });
      // Usually 0 or negative: only a shrink changes the closure size.
      return incr[0];
   }
   
   /**
    * Returns an iterator over the set's elements.
    * To change the contents of the set during the iteration time,
    * you must copy these elements to a new collection.
    * iterator.remove() operation is not supported
    * {@inheritDoc}
    */
   public Iterator iterator() {
      return new IteratorImpl();
   }

   /**
    * Removes the shared closure for the key set data.
    * Creates a new shared closure for the empty key set.<br>
    * 
    * 
    * @return the size change of the shared closure. 
    */
   public int remove() {
      final int[] incr = {0};
      globalLock.executeLocked(new Runnable() {
         public void run() {
            KeySetData keySetData = checkClosure();
            if (keySetData == null) return;
                     
            int oldSize = keySetData.sizeCount.get();
            // Replaces the table with an empty one of 16 buckets, whatever its size was.
            keySetData = createKeySetData(INITIAL_NUMBER_BUCKETS);
            int newSize = keySetData.sizeCount.get();
            incr[0] = incr[0] + (newSize - oldSize);
         }
      });
      return incr[0];
   }

   /**
    * Removes the shared closure for the key set data.
    * Does not create a new shared closure.<br>
    * When the first element will be added the new shared closure will be created.<br>
    * 
    * 
    * @return the size of the removed shared closure. 
    */
   public int delete() {
      KeySetData keySetData = checkClosure();
      if (keySetData == null) return 0;
      int oldSize = keySetData.sizeCount.get();
      // Afterwards checkClosure maps nothing, so count is 0 and the next add creates a new
      // closure.
      keySetSC.delete();
      return oldSize;
   }

   /**
    * Returns index for hash code h.
    * @param h hash code from the key
    * @param length in the set hash arrays
    * @return index for the hashCode from the specified key
    */
   static final int indexFor(int h, int length) {
      // The index is modulo the set length (a power of 2)
      return h & (length-1);
   }

   /**
    * Compares two keys.
    * @param x one key string
    * @param y another key string
    * @return true if the strings are equal, false otherwise
    */
   static final boolean eq(Object x, Object y) {
      // x must not be null; callers pass the stored key or the given key accordingly.
      return (x == y) || x.equals(y);
   }

   /**
    * Required in case if the set must get new size 
    * (e.g. because the load factor is distortion).<br>
    * 
    * @param newSize is the new number of buckets.
    * @return new size of the shared closure
    */
   private int resize(int newSize) {
      // Same slot count rule as createKeySetData: newSize * 0.75 + 1, so the copied keys plus one
      // more always fit when shrinking under the 0.1875 threshold.
      int numberEntries = (int) (newSize * DEFAULT_LOAD_FACTOR) + 1;
      KeySetData newKeySetData = new KeySetData(newSize, numberEntries);
      // The key count is carried over; transfer does not update sumCount.
      newKeySetData.sumCount.set(keySetData.sumCount.get());
      
      // copy all entries to the new map
      for (int bucket = 0; bucket < keySetData.bucketStart.length(); bucket++) {
         for (int next = keySetData.bucketStart.getElementAt(bucket); next != -1; next = keySetData.next.getElementAt(next)) {
            transfer(newKeySetData, next);
         }
      }
      // Internally replace keySetData in the shared closure
      try {
         // Creating the closure under the same name replaces the old table for all users of this
         // name.
         keySetSC.create(newKeySetData);
         this.keySetData = (KeySetData) keySetSC.map();
         // sizeCount is stored inside the closure, so it is written after mapping the new copy.
         keySetData.sizeCount.set(keySetSC.getSize());
      } catch (NotShareableException ex) {
         location.traceThrowableT(500, "The key set shared closure \"{0}\" for domain \"{1}\" is not shareable.",
               Args.set(keySetName, domain), ex);
      }
      // Returned as the new size so callers can compute the size change against the old sizeCount.
      return keySetSC.getSize();
   }

   /**
    * Transfer one entry from the given position to the new set.<br>
    * 
    * 
    * @param newKeySetData the new set
    * @param entry index in the current set
    */
   private void transfer(KeySetData newKeySetData, int entry) {
      int newHash = keySetData.hash.getElementAt(entry);
      String str = keySetData.key.getElementAt(entry);
      int buckets = newKeySetData.bucketStart.length();
      int index = indexFor(newHash, buckets);

      // Find the last entry in the bucket
      int i = newKeySetData.bucketStart.getElementAt(index);
      // Appends at the chain end, keeping the original chain order in the new bucket.
      int previous = i;
      while (i != -1) {
         previous = i;
         i = newKeySetData.next.getElementAt(i);
      }
      int freeIndex = newKeySetData.freeIndex.get();
      try {
         if (previous == -1) {
            newKeySetData.bucketStart.setElementAt(index, freeIndex);
         } else {
            newKeySetData.next.setElementAt(previous, freeIndex);
         }
         newKeySetData.key.setElementAt(freeIndex, str);
         newKeySetData.hash.setElementAt(freeIndex, newHash);
         
         // Advance the free list before marking the used slot as the chain end.
         newKeySetData.freeIndex.set(newKeySetData.next.getElementAt(freeIndex));
         newKeySetData.next.setElementAt(freeIndex, -1);
      } catch (ArrayIndexOutOfBoundsException ex) {
         location.traceThrowableT(500, "The index {0} does not fit to the array (length: {1}).\n" +
               "Original keySetData: key=\"{2}\" hash={3} entry={4} size={5}",
               Args.set(freeIndex, newKeySetData.key.length(), str, keySetData.hash.getElementAt(entry), entry, keySetData.key.length()), ex);
         throw ex;
      }
   }
      
   /**
    * Test current closure for validity.
    * <p>
    * If the shared closure is no longer current, the local mapping is
    * dropped and the closure is mapped again.
    * </p>
    * @return the current key set data, or null if there is none
    */
   private synchronized KeySetData checkClosure() {
      if (keySetData == null) {
         keySetData = (KeySetData) keySetSC.map();
      }
      // A closure replaced by another process or by a resize is no longer current and is mapped
      // again.
      if (!keySetSC.isCurrent()) {
         keySetSC = domain.getMappableSharedClosure(SC_KEY_SET + "_" + keySetName);
         this.keySetData = (KeySetData) keySetSC.map();      
      }
      return keySetData;
   }

   /**
    * New number of buckets is passed as a parameter.
    * @param numberBuckets minimum number of buckets, rounded up to a power of 2
    * @return newly created key set data
    */
   private KeySetData createKeySetData(
         int numberBuckets) {
      int capacity = 1;
      while (capacity < numberBuckets) capacity <<= 1;
      // For 32 buckets this gives 25 entry slots.
      int numberEntries = (int) (capacity * DEFAULT_LOAD_FACTOR) + 1;
      this.keySetData = new KeySetData(capacity, numberEntries);
      try {
         keySetSC.create(keySetData);
         this.keySetData = (KeySetData) keySetSC.map();
         this.keySetData.sizeCount.set(keySetSC.getSize());
      } catch (NotShareableException ex) {
         location.traceThrowableT(500, "The key set shared closure \"{0}\" for domain \"{1}\" is not shareable.",
               Args.set(keySetName, domain), ex);
      }
      return keySetData;
   }
   
   /**
    * Wrapper for the arrays.
    * 
    */
   private static class KeySetData implements Serializable {
      /** The binary presentation of the free index */
      MutableInteger freeIndex;

      /** The binary presentation of the bucket start array */
      MutableInteger.Array bucketStart;

      /** The number of keys stored in the set */ 
      MutableInteger sumCount;

      /** The size of the shared closure, set after the closure is created */
      MutableInteger sizeCount = new MutableInteger(0);

      /** The binary presentation of the key array */
      MutableStringRef.Array key;

      /** The binary presentation of the hash array */
      MutableInteger.Array hash;

      /** The binary presentation of the next array */
      MutableInteger.Array next;
      
      /**
       * Constructor
       * @param numberBuckets, actually power of 2
       * @param numberEntries, the number of all created entries
       */
      KeySetData (int numberBuckets, int numberEntries) {
         sumCount = new MutableInteger(0);
         freeIndex = new MutableInteger (0);

         bucketStart = new MutableInteger.Array(numberBuckets);
         // -1 marks an empty bucket.
         bucketStart.setAll(-1);
         
         key = new MutableStringRef.Array(numberEntries);
         hash = new MutableInteger.Array(numberEntries);
         next = new MutableInteger.Array(numberEntries);
         // Initially every slot is free, chained 0, 1, 2, ..., with -1 at the last one.
         for (int i = 0; i < numberEntries-1; i++) {
            next.setElementAt(i, i+1);
         }
         next.setElementAt(numberEntries-1, -1);
      }
   }
   
   /**
    * Walks the mapped table directly without the lock; it does not see a table replaced later.
    */
   private class IteratorImpl implements Iterator {
         
      KeySetData keySetData;
      
      int currentBucket;
      int currentIndex;
      String nextString;
      
      IteratorImpl() {
         this.keySetData = checkClosure();
         currentBucket = -1;
         currentIndex = -1;
         if (keySetData != null)
            getNext();
         else
            nextString = null;
      }
      public boolean hasNext() {
         return nextString != null;
      }

      public Object next() {
         if (!hasNext()) throw new NoSuchElementException();
         String retValue = nextString;
         getNext();
         return retValue;
      }

      public void remove() {
         throw new UnsupportedOperationException();
      }
      
      private void getNext() {
         nextString = null;
         // First try the next entry in the current chain, then move on to the following buckets.
         if (currentIndex != -1) {
            currentIndex = keySetData.next.getElementAt(currentIndex);
            if (currentIndex != -1) {
               nextString = keySetData.key.getElementAt(currentIndex);
               // A null key stops this chain and the search moves to the next bucket.
               if (nextString != null) return;
            }
         }
         for (currentBucket++; currentBucket<keySetData.bucketStart.length(); currentBucket++) {
            currentIndex = keySetData.bucketStart.getElementAt(currentBucket);
            if (currentIndex != -1) {
               nextString = keySetData.key.getElementAt(currentIndex);
               if (nextString != null) return;
            }
         }
      }
   }

}
