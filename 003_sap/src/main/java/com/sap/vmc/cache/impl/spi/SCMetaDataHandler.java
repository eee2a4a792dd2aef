/*
 * Keeps the metadata of one cache region's elements in a MetaData object stored in a mappable
 * shared closure of a sharing domain: sizes, creation and access times, time-to-live, absolute
 * eviction time and an aging value. MetaData is a chained hash table laid out as parallel arrays,
 * with a free list threaded through entry_next. put, removeKey, invalidate and exists run inside
 * the domain's shared lock, and growth or shrinking rebuilds the closure through resize and
 * transfer. Each public method calls checkClosure before touching the table, because the entry_*
 * accessors read whatever MetaData the field metaData points at. Sizes returned by put, removeKey
 * and invalidate are changes of sizeCount, which also counts the closure's own size.
 */
package com.sap.vmc.cache.impl.spi;

import com.sap.vmc.cache.core.ElementAttributes;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.core.EvictionPeriod;
import com.sap.vmc.cache.impl.core.ElementAttributesImpl;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.internal.sharing.mutable.MutableStringRef;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.OutOfSharedMemoryError;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements MetaDataHandler over one shared closure; the handler itself holds only the region
 * names, the lock, the closure handle and a cached mapping of the closure.
 */
public class SCMetaDataHandler implements MetaDataHandler {
    private final static Location location = Location.getLocation(SCMetaDataHandler.class);
    /**
     * Highest aging value an entry can reach; update(Set) stops incrementing at it, and chooseLru
     * returns at once any key that has it.
     */
    private static final int MAX_BUCKET_NUMBER = 3;
    /**
     * chooseLru returns its best candidate once it has examined this many in-use entries, instead
     * of always scanning the whole table.
     */
    private static final int MAX_ITERATIONS_FOR_LRU = 10;
    /**
     * Name of the shared closure in the sharing domain that holds the MetaData object.
     */
    private final static String SC_META_DATA = "MetaData";
    /**
     * Name of the shared lock that serialises put, removeKey, invalidate and exists.
     */
    private final static String LOCK_META_DATA = "MetaDataLock";
    /**
     * Fraction of the bucket count that becomes the number of entry slots: 128 buckets give (int)
     * (128 * 0.75) + 1 = 97 slots.
     */
    private static float DEFAULT_LOAD_FACTOR = 0.75f;
    /**
     * Default bucket count for new handlers; indexFor masks with length - 1, so it must be a power
     * of two.
     */
    private static int INITIAL_NUMBER_BUCKETS = 128;
    /**
     * Multiplier for the bucket count when the table fills up; the product must stay a power of
     * two for indexFor, as 2.0 keeps it.
     */
    private static float INCREASE_FACTOR = 2.0f;
    private static float DECREASE_FACTOR = 2.0f;
    /**
     * Shrink threshold as a fraction of the bucket count: 0.75 / 4 = 0.1875, so a 256-bucket table
     * shrinks once fewer than 48 entries remain. It is computed from the default load factor
     * before the static block runs, so only its own property changes it.
     */
    private static float RESIZE_HELPER = DEFAULT_LOAD_FACTOR / 4;

    static {
        // System properties override the defaults once, at class initialisation; a value that
        // cannot be parsed throws NumberFormatException, which makes class initialisation fail.
        String bucketNumberStr = System.getProperty("vmc.cache.metadata.initial_bucket_number");
        if (bucketNumberStr != null) {
            INITIAL_NUMBER_BUCKETS = Integer.parseInt(bucketNumberStr);
        }
        String loadFactorStr = System.getProperty("vmc.cache.metadata.load_factor");
        if (loadFactorStr != null) {
            DEFAULT_LOAD_FACTOR = Float.parseFloat(loadFactorStr);
        }
        String increaseFactorStr = System.getProperty("vmc.cache.metadata.increase_factor");
        if (increaseFactorStr != null) {
            INCREASE_FACTOR = Float.parseFloat(increaseFactorStr);
        }
        String decreaseFactorStr = System.getProperty("vmc.cache.metadata.decrease_factor");
        if (decreaseFactorStr != null) {
            DECREASE_FACTOR = Float.parseFloat(decreaseFactorStr);
        }
        String resizeHelperStr = System.getProperty("vmc.cache.metadata.resize_helper");
        if (resizeHelperStr != null) {
            RESIZE_HELPER = Float.parseFloat(resizeHelperStr);
        }
    }

    /**
     * Full region name, used in trace and debug messages.
     */
    private final String region;
    /**
     * Last '/'-separated segment of region, used in debug messages and to look up the per-region
     * bucket override.
     */
    private final String regionShort;
    /**
     * Shared lock of the domain that guards structural changes of the table.
     */
    private final SharedLock globalLock;
    /**
     * Handle of the shared closure; createMetaData and resize replace its content through create.
     */
    private MappableSharedClosure metaDataSC;
    /**
     * Bucket count used when the table is first created, and the lower limit below which removeKey
     * never shrinks it.
     */
    private int numberBuckets;
    /**
     * Cached mapping of the closure; checkClosure refreshes it, and all entry_* accessors read
     * through it.
     */
    private MetaData metaData;

    /**
     * Creates a handler whose bucket count is INITIAL_NUMBER_BUCKETS unless a per-region property
     * overrides it.
     */
    public SCMetaDataHandler(SharingDomain metaDomain, String region) {
        this(metaDomain, region, INITIAL_NUMBER_BUCKETS);
    }

    private SCMetaDataHandler(SharingDomain metaDomain, String region, int numberBuckets) {
        this.region = region;
        // For "a/b/users" the split gives three parts and regionShort becomes "users"; a region
        // made only of slashes splits to an empty array and keeps the full name.
        String[] names = region.split("/");
        if (names != null && names.length > 0) {
            regionShort = names[names.length - 1];
        } else {
            regionShort = region;
        }
        // Per-region override of the bucket count, given as a power of two
        String bucketNumberStr = System.getProperty("metadata." + regionShort);
        // A value of 8 yields 1 << 8 = 256 buckets, so a small exponent keeps the power-of-two
        // length that indexFor needs.
        if (bucketNumberStr != null) {
            this.numberBuckets = 1 << Integer.parseInt(bucketNumberStr);
        } else {
            this.numberBuckets = numberBuckets;
        }
        this.globalLock = metaDomain.getSharedLock(LOCK_META_DATA);
        this.metaDataSC = metaDomain.getMappableSharedClosure(SC_META_DATA);
        // Callers treat a null mapping as "no table yet", and put then creates one.
        this.metaData = (MetaData) metaDataSC.map();
    }

    /**
     * Records or replaces the metadata of key under the shared lock and returns how much sizeCount
     * changed. A size or attrSize of -1 leaves the stored value as it is and adds nothing. When
     * the table is created in this call, the change starts from 0 and so includes the closure's
     * own size; a resize inside the call adds the change of the closure size as well.
     */
    public long put(final String key, final String group, final int size, final int attrSize,
            final ElementConfiguration elmConf) {
        final int newHash = SCMetaDataHandler.hash(key);
        final long currentTime = System.currentTimeMillis();
        // Holders written by the Runnable, since it can only write to effectively final variables:
        // index 0 is sizeCount before the call, index 1 after it.
        final long sizes[] = { -1l, -1l };

        globalLock.executeLocked(new Runnable() {

            public void run() {
                MetaData metaData = checkClosure();
                sizes[0] = 0;
                long currentSize = 0;

                // No table exists yet: it is created here under the lock, and an out-of-memory
                // error is traced and rethrown to the caller.
                if (metaData == null) {
                    try {
                        metaData = createMetaData(numberBuckets);
                    } catch (OutOfSharedMemoryError ex) {
                        location.traceThrowableT(500,
                                "Not enough shared space for updating the meta data "
                                        + " of cache region \"{0}\".", Args.set(region), ex);
                        throw ex;
                    }

                    if (location.beDebug()) {
                        location.debugT(
                                "The meta data shared closure for cache region \"{0}\" ({1}) is created.",
                                Args.set(region, regionShort));
                    }
                    // A fresh table already carries the closure's own size in sizeCount, and
                    // because sizes[0] stays 0 that size becomes part of the returned change.
                    currentSize = metaData.sizeCount.get();
                } else {
                    sizes[0] = metaData.sizeCount.get();
                    currentSize = sizes[0];
                }

                int buckets = metaData.next.length();
                // A full table at this point means an earlier resize at the end of put failed;
                // growing first makes freeIndex point at a free slot before one is taken.
                if (metaData.sumCount.get() == metaData.table_length) {
                    try {
                        currentSize = resize((int) (SCMetaDataHandler.INCREASE_FACTOR * buckets));
                        // resize replaced the field, so the local reference and bucket count are
                        // refreshed before the key is hashed into them.
                        metaData = SCMetaDataHandler.this.metaData;
                        buckets = metaData.next.length();
                    } catch (OutOfSharedMemoryError ex) {
                        location.traceThrowableT(500,
                                "Not enough shared space for updating the meta data "
                                        + " of cache region \"{0}\".", Args.set(region), ex);
                        throw ex;
                    }
                }
                metaData.lastUsedTime.set(currentTime);

                // Walks the bucket chain; when no match is found, entry is left on the chain's
                // last entry so the new one can be appended after it.
                int index = indexFor(newHash, buckets);
                int next = metaData.next.getElementAt(index);
                int entry = -1;
                while (next != -1) {
                    entry = next;
                    if (entry_hash_get(entry) == newHash && eq(entry_key_get(entry), key)) {
                        // Element exists and needs to be updated

                        int oldEntrySize = entry_attrSize_get(entry) + entry_size_get(entry);
                        // Example: an entry of size 100 and attrSize 10 put again with 150 and 20
                        // drops 110 and adds 170, so the returned change is 60. updateEntry also
                        // resets the creation time and the aging value.
                        updateEntry(entry, key, group, size, attrSize, currentTime, newHash, 0,
                                elmConf);

                        currentSize -= oldEntrySize;
                        if (size != -1) {
                            currentSize += size;
                        }
                        if (attrSize != -1) {
                            currentSize += attrSize;
                        }
                        metaData.sizeCount.set(currentSize);
                        sizes[1] = currentSize;
                        return;
                    }
                    next = entry_next_get(entry);
                }

                // Add new element on the current index
                int newIndex = metaData.freeIndex.get();
                // An empty bucket points straight at the new slot; otherwise the chain's tail
                // links to it.
                if (entry == -1) {
                    metaData.next.setElementAt(index, newIndex);
                } else {
                    entry_next_set(entry, newIndex);
                }
                // The slot comes from the head of the free list, and its free-list link is read
                // into freeIndex before the chain link is set to -1 below.
                entry = newIndex;

                // Update the first free entry
                metaData.freeIndex.set(entry_next_get(entry));

                updateEntry(entry, key, group, size, attrSize, currentTime, newHash, 0, elmConf);
                // Ends the chain at the new tail; the link the slot held before belonged to the
                // free list.
                entry_next_set(entry, -1);

                // Update the count
                int oldCount = metaData.sumCount.get();
                metaData.sumCount.set(oldCount + 1);

                if (size != -1) {
                    currentSize += size;
                }

                if (attrSize != -1) {
                    currentSize += attrSize;
                }

                sizes[1] = currentSize;
                metaData.sizeCount.set(currentSize);

                // Once the last free slot is used, the table grows at once: with 97 slots on 128
                // buckets, the 97th entry triggers a rebuild to 256 buckets and 193 slots.
                if (oldCount + 1 == metaData.table_length) {
                    // Let's perform the resize when needed
                    try {
                        currentSize = resize((int) (SCMetaDataHandler.INCREASE_FACTOR * buckets));
                        sizes[1] = currentSize;
                    } catch (OutOfSharedMemoryError ex) {
                        // Unlike the growth before insertion, a failure here is only traced,
                        // because the entry is already stored; the next put retries the growth.
                        location.traceThrowableT(500,
                                "Not enough shared space for updating the meta data "
                                        + " of cache region \"{0}\".", Args.set(region), ex);
                    }
                }
            }
        });
        return sizes[1] - sizes[0];
    }

    /**
     * Unlinks key from its bucket under the shared lock, clears its slot, returns the slot to the
     * free list and returns the drop in sizeCount as a negative number. An unknown key or a
     * missing table leaves both holders at -1, so the result is 0. A shrink afterwards adds the
     * change of the closure size to the result.
     */
    public long removeKey(final String key) {
        final int newHash = SCMetaDataHandler.hash(key);

        final long[] sizes = { -1, -1 };

        globalLock.executeLocked(new Runnable() {
            public void run() {
                MetaData metaData = checkClosure();
                if (metaData == null) {
                    return;
                }

                // We need to find the bucket corresponding to the key
                int buckets = metaData.next.length();
                int index = indexFor(newHash, buckets);

                // previous trails current by one entry so the chain can be relinked around the
                // removed slot.
                int previous = -1;
                int next = metaData.next.getElementAt(index);
                int current = -1;
                while (next != -1) {
                    previous = current;
                    current = next;
                    if (entry_hash_get(current) == newHash
                            && eq(entry_key_get(current), key)) {
                        break;
                    }
                    next = entry_next_get(current);
                }
                // The loop breaks with next still pointing at the match, so -1 here means the key
                // was not found.
                if (next == -1) {
                    return;
                }

                int oldEntrySize = entry_size_get(current) + entry_attrSize_get(current);
                // Set the creation time to -1 to mark that the entry
                // is not used
                entry_creationTime_set(current, -1);
                // Zero sizes keep the freed slot neutral; its key string stays behind, but
                // chooseLru and update(Set) skip the slot by its -1 creation time.
                entry_size_set(current, 0);
                entry_attrSize_set(current, 0);

                // Reduce the count
                long oldSize = metaData.sizeCount.get();
                int oldCount = metaData.sumCount.get();

                sizes[0] = oldSize;
                sizes[1] = oldSize - oldEntrySize;
                metaData.sizeCount.set(sizes[1]);
                metaData.sumCount.set(oldCount - 1);

                next = entry_next_get(current);

                // If it is the first one in the bucket fix
                // the table next pointer else the next pointer of
                // the previous entry
                if (previous == -1) {
                    metaData.next.setElementAt(index, next);
                } else {
                    entry_next_set(previous, next);
                }

                // Place the entry as a first one in the free entries list
                int oldFreeIndex = metaData.freeIndex.get();
                metaData.freeIndex.set(current);
                entry_next_set(current, oldFreeIndex);

                // Shrinks only above the configured bucket count: with 256 buckets and 128
                // configured, removing down to 47 entries (below 256 * 0.1875 = 48) rebuilds a
                // 128-bucket table with 97 slots, which still holds them.
                if (buckets > numberBuckets && (oldCount - 1) < (buckets * RESIZE_HELPER)) {
                    // Need to decrease the size of the hash table
                    try {
                        sizes[1] = resize((int) (buckets / SCMetaDataHandler.DECREASE_FACTOR));
                    } catch (OutOfSharedMemoryError ex) {
                        location.traceThrowableT(500,
                                "Not enough shared space for updating the meta data "
                                        + " of cache region \"{0}\".", Args.set(region), ex);
                    }
                }
            }
        });
        return sizes[1] - sizes[0];
    }

    /**
     * Picks an eviction candidate without taking the shared lock. Scanning starts after the slot
     * chosen last time and wraps around, comparing the aging value of each in-use slot with a key.
     * A slot at MAX_BUCKET_NUMBER is returned at once; otherwise, after 10 candidates, the first
     * one with the highest value wins. Example: values 1, 2, 0, 2 … select the first slot with 2.
     * Returns null when no slot is in use.
     */
    public String chooseLru() {
        String retValue = null;
        int retValueBucket = -1;
        MetaData metaData = checkClosure();
        if (metaData == null) {
            return retValue;
        }

        // Continue scanning right after the entry chosen last time.
        int startIndex = (metaData.lastLruEntryIndex.get() + 1) % metaData.table_length;
        int iterations = 0;
        int currentIndex = -1;
        // Walks entry slots rather than bucket chains, so removed slots are skipped by their -1
        // creation time and never-written slots by their empty key.
        for (int i = 0; i < metaData.table_length; i++) {
            currentIndex = (startIndex + i) % metaData.table_length;
            // Consider only entries that are in use
            if (entry_creationTime_get(currentIndex) != -1) {
                String key = entry_key_get(currentIndex);
                if (key != null && key.length() > 0) {
                    iterations++;
                    int bucketNumber = entry_lruBucketNumber_get(currentIndex);
                    if (bucketNumber == SCMetaDataHandler.MAX_BUCKET_NUMBER) {
                        metaData.lastLruEntryIndex.set(currentIndex);
                        return key;
                    }
                    if (bucketNumber > retValueBucket) {
                        retValue = key;
                        retValueBucket = bucketNumber;
                    }
                }
            }
            if (iterations >= MAX_ITERATIONS_FOR_LRU && retValue != null) {
                metaData.lastLruEntryIndex.set(currentIndex);
                return retValue;
            }
        }
        // Reached after a full pass; the position is remembered only when a key is returned.
        if (retValue != null) {
            metaData.lastLruEntryIndex.set(currentIndex);
        }
        return retValue;
    }

    /**
     * Returns 0 when there is no table; put and update(String) keep this time current.
     */
    public long getLastUsedTime() {
        MetaData metaData = checkClosure();
        if (metaData == null) {
            return 0;
        }
        return metaData.lastUsedTime.get();
    }

    public int getCount() {
        MetaData metaData = checkClosure();
        if (metaData == null) {
            return 0;
        }

        return metaData.sumCount.get();
    }

    /**
     * The value includes the closure's own size, as set by createMetaData and resize.
     */
    public long getSize() {
        MetaData metaData = checkClosure();
        if (metaData == null) {
            return 0;
        }
        return metaData.sizeCount.get();
    }

    /**
     * Removes the closure from the domain and drops the cached mapping, so the next checkClosure
     * maps again.
     */
    public void delete() {
        checkClosure();
        metaDataSC.delete();
        if (location.beDebug()) {
            location.debugT("The meta data shared closure for cache region \"{0}\" ({1}) "
                    + "was deleted.", Args.set(region, regionShort));
        }
        metaData = null;
    }

    /**
     * Looks up key without the shared lock and copies its fields into a new ElementAttributesImpl.
     * Returns null when there is no table, when the key is absent, or when the chain reaches a
     * slot marked unused.
     */
    public ElementAttributes getElementAttributes(String key) {
        int newHash = SCMetaDataHandler.hash(key);
        MetaData metaData = checkClosure();
        if (metaData == null) {
            return null;
        }

        int index = indexFor(newHash, metaData.next.length());
        int next = metaData.next.getElementAt(index);
        int entry = -1;
        while (next != -1) {
            entry = next;
            // Stop at an entry marked as not used
            if (entry_creationTime_get(entry) == -1) {
                return null;
            }
            if (entry_hash_get(entry) == newHash && eq(entry_key_get(entry), key)) {
                return new ElementAttributesImpl(entry_size_get(entry), entry_attrSize_get(entry),
                        entry_creationTime_get(entry), entry_lastAccessTime_get(entry),
                        entry_timeToLive_get(entry), entry_absEvictionTime_get(entry));
            }
            next = entry_next_get(entry);
        }
        return null;
    }

    /**
     * Returns the aging value of key: 0 right after put or an access, rising by one per
     * update(Set) pass up to MAX_BUCKET_NUMBER. Returns -1 when the key or the table is missing.
     */
    public int getLruBucketNumber(String key) {
        MetaData metaData = checkClosure();
        if (metaData == null) {
            return -1;
        }

        int newHash = SCMetaDataHandler.hash(key);
        int index = indexFor(newHash, metaData.next.length());
        int next = metaData.next.getElementAt(index);
        int entry = -1;
        while (next != -1) {
            entry = next;
            if (entry_hash_get(entry) == newHash && eq(entry_key_get(entry), key)) {
                return entry_lruBucketNumber_get(entry);
            }
            next = entry_next_get(entry);
        }
        return -1;
    }

    /**
     * Marks key invalid under the shared lock by zeroing only its size; the entry stays linked and
     * counted, its attrSize stays in sizeCount, and exists still finds it. Returns minus the old
     * size, or 0 when the key or the table is missing.
     */
    public long invalidate(String key) {
        final long sizes[] = { -1l, -1l };
        final int newHash = SCMetaDataHandler.hash(key);

        globalLock.executeLocked(new Runnable() {

            public void run() {
                MetaData metaData = checkClosure();
                if (metaData == null) {
                    return;
                }
                int index = indexFor(newHash, metaData.next.length());
                int next = metaData.next.getElementAt(index);
                int entry = -1;
                while (next != -1) {
                    entry = next;
                    if (entry_hash_get(entry) == newHash && eq(entry_key_get(entry), key)) {
                        long oldSize = metaData.sizeCount.get();

                        int oldEntrySize = entry_size_get(entry);
                        sizes[0] = oldSize;
                        sizes[1] = oldSize - oldEntrySize;
                        metaData.sizeCount.set(sizes[1]);

                        // Just set the size to 0 to invalidate.
                        entry_size_set(entry, 0);
                        return;
                    }
                    next = entry_next_get(entry);
                }
            }
        });
        return sizes[1] - sizes[0];
    }

    /**
     * Records an access to key: sets its last access time and the region's last use time, resets
     * its aging value to 0 and reports whether the entry is still within its time-to-live and
     * absolute eviction time. An unknown key yields true; only a found, expired entry yields
     * false.
     */
    public boolean update(String key) {
        MetaData metaData = checkClosure();
        if (metaData == null) {
            return false;
        }

        int newHash = SCMetaDataHandler.hash(key);
        int index = indexFor(newHash, metaData.next.length());
        int next = metaData.next.getElementAt(index);
        int entry = -1;
        while (next != -1) {
            entry = next;
            // Stop at an entry marked as not used
            if (entry_creationTime_get(entry) == -1) {
                return true;
            }
            if (entry_hash_get(entry) == newHash && eq(entry_key_get(entry), key)) {
                long currentTime = System.currentTimeMillis();
                entry_lastAccessTime_set(entry, currentTime);
                metaData.lastUsedTime.set(currentTime);
                entry_lruBucketNumber_set(entry, 0);
                return checkValidity(entry, currentTime);
            }
            next = entry_next_get(entry);
        }
        return true;
    }

    /**
     * Checks for key under the shared lock; a one-element array carries the answer out of the
     * Runnable.
     */
    public boolean exists(final String key) {
        final boolean retValue[] = { false };
        final int newHash = SCMetaDataHandler.hash(key);

        globalLock.executeLocked(new Runnable() {

            public void run() {
                MetaData metaData = checkClosure();
                if (metaData == null) {
                    return;
                }
                int index = indexFor(newHash, metaData.next.length());
                int next = metaData.next.getElementAt(index);
                int entry = -1;
                while (next != -1) {
                    entry = next;
                    if (entry_hash_get(entry) == newHash && eq(entry_key_get(entry), key)) {
                        retValue[0] = true;
                        return;
                    }
                    next = entry_next_get(entry);
                }
            }
        });
        return retValue[0];
    }

    /**
     * Runs one aging pass over every slot and returns the keys whose time-to-live or absolute
     * eviction time has passed. Each pass raises a slot's aging value by one up to
     * MAX_BUCKET_NUMBER. An entry not accessed for three passes after put therefore reaches 3 and
     * is added to oldElements when that set is given. A key can land in both sets.
     */
    public Set update(Set oldElements) {
        Set retValue = new HashSet();
        MetaData metaData = checkClosure();
        if (metaData == null) {
            return retValue;
        }

        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < metaData.table_length; i++) {
            // Free slots age too; their -1 default rises to 0 on the first pass, but the in-use
            // test below skips them.
            int currentBucket = entry_lruBucketNumber_get(i);

            if (currentBucket < SCMetaDataHandler.MAX_BUCKET_NUMBER) {
                entry_lruBucketNumber_set(i, currentBucket + 1);
            }

            long creationTime = entry_creationTime_get(i);
            String key = entry_key_get(i);
            if (creationTime != -1 && key != null && key.length() > 0) {
                long ttl = entry_timeToLive_get(i);
                // Example: a key created at 1000 with a time-to-live of 500 is returned once the
                // current time exceeds 1500.
                if (ttl != -1 && creationTime + ttl < currentTime) {
                    if (key != null) {
                        retValue.add(key);
                    }
                }
                long evictionTime = entry_absEvictionTime_get(i);
                if (evictionTime != -1 && evictionTime < currentTime) {
                    retValue.add(key);
                }
                if (oldElements != null
                        && entry_lruBucketNumber_get(i) == SCMetaDataHandler.MAX_BUCKET_NUMBER) {
                    oldElements.add(key);
                }
            }
        }
        return retValue;
    }

    /**
     * Returns false once creation time plus time-to-live, or the absolute eviction time, lies
     * before currentTime; a value of -1 turns off that check.
     */
    private boolean checkValidity(int entry, long currentTime) {
        long ttl = entry_timeToLive_get(entry);
        if (ttl != -1) {
            long evictTime = entry_creationTime_get(entry) + ttl;
            if (evictTime < currentTime) {
                return false;
            }
        }
        long absEvictionTime = entry_absEvictionTime_get(entry);
        if (absEvictionTime != -1 && absEvictionTime < currentTime) {
            return false;
        }
        return true;
    }

    /**
     * Writes all fields of a slot except its chain link. Creation and access time both become
     * currentTime, and -1 for size or attrSize keeps the stored value. elmConf is dereferenced, so
     * it must not be null; a missing eviction period is stored as -1.
     */
    private void updateEntry(int entry, String key, String group, int size, int attrSize,
            long currentTime, int hash, int bucket, ElementConfiguration elmConf) {
        entry_key_set(entry, key);
        entry_hash_set(entry, hash);
        if (size != -1) {
            entry_size_set(entry, size);
        }
        if (attrSize != -1) {
            entry_attrSize_set(entry, attrSize);
        }
        entry_creationTime_set(entry, currentTime);
        entry_lastAccessTime_set(entry, currentTime);

        entry_lruBucketNumber_set(entry, bucket);

        entry_absEvictionTime_set(entry, elmConf.getAbsEvictionTime());

        EvictionPeriod period = elmConf.getEvictionPeriod();
        entry_period_set(entry, period != null ? elmConf.getEvictionPeriod().getMilliSeconds()
                : -1);

        entry_timeToLive_set(entry, elmConf.getTimeToLive());
    }

    /**
     * Resizes the internal hash table.
     * 
     * @param newSize
     *                size of the new hash table
     * @return sum of all recorded sizes, including meta data
     */
    private long resize(int newSize) {
        // Slots follow the same rule as createMetaData: 256 buckets give (int) (256 * 0.75) + 1 =
        // 193 slots.
        int numberEntries = (int) (newSize * DEFAULT_LOAD_FACTOR) + 1;
        MetaData newMetaData = new MetaData(newSize, numberEntries);

        newMetaData.lastUsedTime.set(metaData.lastUsedTime.get());

        // Strips the old closure's own size so only element sizes carry over; the new closure's
        // size is added after creation.
        long retValue = metaData.sizeCount.get() - metaDataSC.getSize();
        newMetaData.sumCount.set(metaData.sumCount.get());
        // The copy walks the old chains through the entry_* helpers, which still read the old
        // table because the field is reassigned only after create; transfer writes into the new
        // table directly.
        for (int bucket = 0; bucket < metaData.next.length(); bucket++) {
            int entry = metaData.next.getElementAt(bucket);
            while (entry != -1) {
                transfer(newMetaData, entry_hash_get(entry), entry_key_get(entry),
                        entry_lruBucketNumber_get(entry), entry_size_get(entry),
                        entry_attrSize_get(entry), entry_creationTime_get(entry),
                        entry_lastAccessTime_get(entry), entry_timeToLive_get(entry),
                        entry_absEvictionTime_get(entry), entry_period_get(entry));
                entry = entry_next_get(entry);
            }
        }

        // Remove the old instance and create a new one.
        try {
            // If the table is not shareable, the old table stays mapped and the returned value
            // lacks any closure size.
            metaDataSC.create(newMetaData);
            metaData = (MetaData) metaDataSC.map();
            retValue += metaDataSC.getSize();
            metaData.sizeCount.set(retValue);
        } catch (NotShareableException ex) {
            location.traceThrowableT(500,
                    "The meta data shared closure for cache region \"{0}\" is not shareable.",
                    Args.set(region), ex);
        }

        return retValue;
    }

    /**
     * Builds an empty table, stores it as the closure and maps it back, with sizeCount starting at
     * the closure's own size. It is called by put under the shared lock when checkClosure found no
     * table.
     */
    private MetaData createMetaData(int numberBuckets) {
        int numberEntries = (int) (numberBuckets * DEFAULT_LOAD_FACTOR) + 1;
        metaData = new MetaData(numberBuckets, numberEntries);

        try {
            metaDataSC.create(metaData);
            metaData = (MetaData) metaDataSC.map();
            metaData.sizeCount.set(metaDataSC.getSize());
        } catch (NotShareableException ex) {
            location.traceThrowableT(500,
                    "The meta data shared closure for cache region \"{0}\" is not shareable.",
                    Args.set(region), ex);
        }
        return metaData;
    }

    /**
     * Maps the closure when nothing is cached yet; when the closure is no longer current, it
     * deletes it and maps again. Returns the field, which callers treat as "no table" when it is
     * null. It is synchronized so that concurrent callers on this handler do not remap at the same
     * time.
     */
    private synchronized MetaData checkClosure() {
        if (metaData == null) {
            metaData = (MetaData) metaDataSC.map();
        }
        if (!metaDataSC.isCurrent()) {
            metaDataSC.delete();
            // The closure was recreated, so we need to map again
            metaData = (MetaData) metaDataSC.map();
        }
        return metaData;
    }

    /**
     * Appends one copied entry to the tail of its bucket chain in metaData, taking the slot at the
     * head of that table's free list. It uses the parameter's arrays directly because the entry_*
     * helpers read the old table in the field. Since the new free list starts at slot 0, copied
     * entries fill slots 0, 1, 2 … in the order they are read.
     */
    private void transfer(MetaData metaData, int copy_hash, String copy_key,
            int copy_lruBucketNumber, int copy_size, int copy_attrSize, long copy_creationTime,
            long copy_lastAccessTime, long copy_timeToLive, long copy_absEvictionTime,
            long copy_period) {

        // add the element
        int newHash = copy_hash;
        int buckets = metaData.next.length();
        int index = indexFor(newHash, buckets);

        int next = metaData.next.getElementAt(index);
        int entry = -1;

        while (next != -1) {
            entry = next;
            next = metaData.entry_next.getElementAt(entry);
        }

        // Add new element
        int newIndex = metaData.freeIndex.get();
        if (entry == -1) {
            metaData.next.setElementAt(index, newIndex);
        } else {
            metaData.entry_next.setElementAt(entry, newIndex);
        }
        entry = newIndex;

        // Update the first free entry
        next = metaData.entry_next.getElementAt(entry);
        metaData.freeIndex.set(next);

        // Update data
        metaData.entry_key.setElementAt(entry, copy_key);
        metaData.entry_lruBucketNumber.setElementAt(entry, copy_lruBucketNumber);
        metaData.entry_size.setElementAt(entry, copy_size);
        metaData.entry_attrSize.setElementAt(entry, copy_attrSize);

        metaData.entry_creationTime.setElementAt(entry, copy_creationTime);
        metaData.entry_lastAccessTime.setElementAt(entry, copy_lastAccessTime);

        metaData.entry_timeToLive.setElementAt(entry, copy_timeToLive);
        metaData.entry_absEvictionTime.setElementAt(entry, copy_absEvictionTime);
        metaData.entry_period.setElementAt(entry, copy_period);

        metaData.entry_hash.setElementAt(entry, copy_hash);

        metaData.entry_next.setElementAt(entry, -1);
    }

    /**
     * Spreads the bits of the key's hash code.
     */
    final static int hash(String x) {
        // Mixes the higher bits of String.hashCode into the low bits with shifts, additions and
        // xors, because indexFor keeps only the low bits.
        int h = x.hashCode();

        h += ~(h << 9);
        h ^= (h >>> 14);
        h += (h << 4);
        h ^= (h >>> 10);
        return h;
    }

    /**
     * Returns index for hash code h.
     */
    final static int indexFor(int h, int length) {
        // Masking with length - 1 equals h modulo length only for a power-of-two length: with 128
        // buckets the index is the low 7 bits of h, from 0 to 127, even for a negative h.
        return h & (length - 1);
    }

    final static boolean eq(Object x, Object y) {
        // Every caller passes the result of entry_key_get as x, which turns null into an empty
        // string, so x.equals is never called on null.
        return x == y || x.equals(y);
    }

    /**
     * MetaData is the only object that we use in the shared closure. It holds
     * a hash table of cache entries stored as parallel arrays:
     * 
     * sumCount = number of entries in use, sizeCount = sum of the recorded
     * sizes, table_length = number of elements in the entry arrays, next = the
     * first entry index in each bucket, entry_next = the next entry in the same
     * bucket, or the next free entry starting from freeIndex, entry_lruBucketNumber
     * = grows while the entry is not used; the higher it is, the more rarely the
     * entry is used, lastLruEntryIndex = index of the entry chosen last by
     * chooseLru, lastUsedTime = time of the latest access.
     */
    private static class MetaData implements Serializable {
        MutableInteger sumCount;
        MutableLong sizeCount;
        MutableInteger freeIndex;

        MutableInteger lastLruEntryIndex = new MutableInteger(-1);
        MutableLong lastUsedTime;
        MutableInteger.Array next;

        /**
         * Number of entry slots, fixed for the life of a table; the table is full when sumCount
         * equals it.
         */
        int table_length;
        MutableStringRef.Array entry_key;
        MutableInteger.Array entry_lruBucketNumber;
        MutableInteger.Array entry_size;
        MutableInteger.Array entry_attrSize;
        MutableInteger.Array entry_hash;
        MutableInteger.Array entry_next;
        MutableLong.Array entry_creationTime;
        MutableLong.Array entry_lastAccessTime;
        MutableLong.Array entry_timeToLive;
        MutableLong.Array entry_absEvictionTime;
        MutableLong.Array entry_period;

        /**
         * Every bucket starts empty (-1), each time field and the aging value start at -1, and the
         * free list links all slots in order: with 4 slots, 0 -> 1 -> 2 -> 3 -> -1, with freeIndex
         * at 0.
         */
        MetaData(int numberBuckets, int numberEntries) {
            sumCount = new MutableInteger(0);
            sizeCount = new MutableLong(0);
            lastUsedTime = new MutableLong(0);
            freeIndex = new MutableInteger(0);

            next = new MutableInteger.Array(numberBuckets);
            next.setAll(-1);

            table_length = numberEntries;
            entry_key = new MutableStringRef.Array(numberEntries);
            entry_lruBucketNumber = new MutableInteger.Array(numberEntries);
            entry_size = new MutableInteger.Array(numberEntries);
            entry_attrSize = new MutableInteger.Array(numberEntries);
            entry_hash = new MutableInteger.Array(numberEntries);
            entry_next = new MutableInteger.Array(numberEntries);
            entry_creationTime = new MutableLong.Array(numberEntries);
            entry_lastAccessTime = new MutableLong.Array(numberEntries);
            entry_timeToLive = new MutableLong.Array(numberEntries);
            entry_absEvictionTime = new MutableLong.Array(numberEntries);
            entry_period = new MutableLong.Array(numberEntries);

            // Initialize default values
            entry_lruBucketNumber.setAll(-1);

            entry_creationTime.setAll(-1);
            entry_lastAccessTime.setAll(-1);
            entry_timeToLive.setAll(-1);
            entry_absEvictionTime.setAll(-1);
            entry_period.setAll(-1);

            // Initialize the next free pointer
            int i = 0;
            for (i = 0; i < numberEntries - 1; i++) {
                entry_next.setElementAt(i, i + 1);
            }

            // After the loop, i is numberEntries - 1, so the last slot ends the free list;
            // numberEntries is at least 1 because of the + 1 in its formula.
            entry_next.setElementAt(i, -1);
        }
    }

    /**
     * Returns an empty string for a slot that was never given a key, so callers can use equals and
     * length without a null check.
     */
    private String entry_key_get(int entry) {
        String x = metaData.entry_key.getElementAt(entry);
        if (x == null) {
            return "";
        }
        return x;
    }

    private void entry_key_set(int entry, String val) {
        metaData.entry_key.setElementAt(entry, val);
    }

    private int entry_hash_get(int entry) {
        return metaData.entry_hash.getElementAt(entry);
    }

    private void entry_hash_set(int entry, int val) {
        metaData.entry_hash.setElementAt(entry, val);
    }

    private int entry_lruBucketNumber_get(int entry) {
        return metaData.entry_lruBucketNumber.getElementAt(entry);
    }

    private void entry_lruBucketNumber_set(int entry, int val) {
        metaData.entry_lruBucketNumber.setElementAt(entry, val);
    }

    private int entry_size_get(int entry) {
        return metaData.entry_size.getElementAt(entry);
    }

    private void entry_size_set(int entry, int val) {
        metaData.entry_size.setElementAt(entry, val);
    }

    private int entry_attrSize_get(int entry) {
        return metaData.entry_attrSize.getElementAt(entry);
    }

    private void entry_attrSize_set(int entry, int val) {
        metaData.entry_attrSize.setElementAt(entry, val);
    }

    private int entry_next_get(int entry) {
        return metaData.entry_next.getElementAt(entry);
    }

    private void entry_next_set(int entry, int val) {
        metaData.entry_next.setElementAt(entry, val);
    }

    private long entry_creationTime_get(int entry) {
        return metaData.entry_creationTime.getElementAt(entry);
    }

    private void entry_creationTime_set(int entry, long val) {
        metaData.entry_creationTime.setElementAt(entry, val);
    }

    private long entry_lastAccessTime_get(int entry) {
        return metaData.entry_lastAccessTime.getElementAt(entry);
    }

    private void entry_lastAccessTime_set(int entry, long val) {
        metaData.entry_lastAccessTime.setElementAt(entry, val);
    }

    private long entry_timeToLive_get(int entry) {
        return metaData.entry_timeToLive.getElementAt(entry);
    }

    private void entry_timeToLive_set(int entry, long val) {
        metaData.entry_timeToLive.setElementAt(entry, val);
    }

    private long entry_absEvictionTime_get(int entry) {
        return metaData.entry_absEvictionTime.getElementAt(entry);
    }

    private void entry_absEvictionTime_set(int entry, long val) {
        metaData.entry_absEvictionTime.setElementAt(entry, val);
    }

    private long entry_period_get(int entry) {
        return metaData.entry_period.getElementAt(entry);
    }

    private void entry_period_set(int entry, long val) {
        metaData.entry_period.setElementAt(entry, val);
    }
}
