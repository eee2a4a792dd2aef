package com.sap.vmc.cache.impl.util;

import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Keys are spread over a fixed number of buckets, each stored as one copy-only shared closure with
 * its own shared lock. Null keys and null values are rejected everywhere.
 */
public class SharedHashMap implements SharedMap
{
	private static final Location loc = Location
			.getLocation(SharedHashMap.class);

	private static final String BUCKET_CREATION_ERROR = "One of the bucket shared closures is not shareable (domain=<{0}>; shared hash map name=<{1}>; shared closure name=<{2}>).";
	private static final String BUCKET_NUMBER_CREATION_ERROR = "The shared closure containing the number of buckets is not shareable (domain=<{0}>; shared hash map name = <{1}>; shared closure name=<{2}>).";

	// Default values
	// Name prefix for the bucket closures
	private static final String BUCKET_PREFIX_DEFAULT = "_bucket_";
	// Name prefix for the bucket locks
	private static final String BUCKET_LOCK_PREFIX_DEFAULT = "_bucket_lock_";
	// Name suffix for the number of buckets closure
	private static final String NUMBER_BUCKETS_SC_NAME_DEFAULT = "_number";
	// Name suffix for the lock managing the number of buckets
	private static final String NUMBER_BUCKETS_LOCK_NAME_DEFAULT = "_number";
	// Default number of buckets
	private static final int NUMBER_BUCKETS_DEFAULT = 5;
	// Maximal size (number of key/value pairs) of a bucket
	private static final int MAX_BUCKET_SIZE_DEFAULT = 64 * 1024;
	// Maximal number of buckets
	private static final int MAX_BUCKET_COUNT_DEFAULT = 10000;
	// Initial capacity of a bucket map
	private static final int INITIAL_CAPACITY_DEFAULT = 100;
	// Load factor of a bucket map
	private static final float LOAD_FACTOR_DEFAULT = .75f;
	// Hash constant
	private static final int HASH_CONSTANT = 0x7fffffff;
	// Type indicator for entire keys set
	private static final int KEYS = 0;
	// Type indicator for entire values set
	private static final int VALUES = 1;
	// Type indicator for entire entries set
	private static final int ENTRIES = 2;

	private SharingDomain domain;
	// The unique name of this shared hashmap instance inside the domain
	private String name;

	private int numberBuckets;
	private int maxBucketSize;
	private int maxBucketCount;
	private int initialCapacity;
	private float loadFactor;

	private String bucket_prefix;
	private String bucket_lock_prefix;
	private String number_buckets_sc_name;
	private String number_buckets_lock_name;

	private java.util.ArrayList buckets;
	private java.util.ArrayList locks;
	private CopyOnlySharedClosure numberSC;
	private SharedLock numberLock;

	public SharedHashMap(SharingDomain domain, String name)
	{
		this(domain, name, NUMBER_BUCKETS_DEFAULT, MAX_BUCKET_SIZE_DEFAULT,
				MAX_BUCKET_COUNT_DEFAULT, INITIAL_CAPACITY_DEFAULT,
				LOAD_FACTOR_DEFAULT);
	}

	public SharedHashMap(SharingDomain domain, String name, int numberBuckets)
	{
		this(domain, name, numberBuckets, MAX_BUCKET_SIZE_DEFAULT,
				MAX_BUCKET_COUNT_DEFAULT, INITIAL_CAPACITY_DEFAULT,
				LOAD_FACTOR_DEFAULT);
	}

	public SharedHashMap(SharingDomain domain, String name, int numberBuckets,
			int maxBucketSize)
	{
		this(domain, name, numberBuckets, maxBucketSize,
				MAX_BUCKET_COUNT_DEFAULT, INITIAL_CAPACITY_DEFAULT,
				LOAD_FACTOR_DEFAULT);
	}

	public SharedHashMap(SharingDomain domain, String name, int numberBuckets,
			int maxBucketSize, int maxBucketCount)
	{
		this(domain, name, numberBuckets, maxBucketSize, maxBucketCount,
				INITIAL_CAPACITY_DEFAULT, LOAD_FACTOR_DEFAULT);
	}

	public SharedHashMap(SharingDomain domain, String name, int numberBuckets,
			int maxBucketSize, int maxBucketCount, int initialCapacity)
	{
		this(domain, name, numberBuckets, maxBucketSize, maxBucketCount,
				initialCapacity, LOAD_FACTOR_DEFAULT);
	}

	public SharedHashMap(SharingDomain domain, String name, int numberBuckets,
			int maxBucketSize, int maxBucketCount, int initialCapacity,
			float loadFactor)
	{
		super();

		if (domain == null)
		{
			throw new NullPointerException(
					"The parameter \"domain\" is null");
		}

		if (name == null)
		{
			throw new NullPointerException("The parameter \"name\" is null");
		}

		// The number given here is only a proposal: if the domain already stores a bucket count
		// under this map's name, initBucketNumber replaces it.
		if (numberBuckets <= 0)
		{
			throw new IllegalArgumentException(
					"The parameter \"numberBuckets\" must be greater than 0");
		}

		if (initialCapacity <= 0)
		{
			throw new IllegalArgumentException(
					"The parameter \"initialCapacity\" must be greater than 0");
		}

		if (loadFactor <= 0)
		{
			throw new IllegalArgumentException(
					"The parameter \"loadFactory\" must be greater than 0");
		}

		this.domain = domain;
		this.name = name;
		this.numberBuckets = numberBuckets;
		this.maxBucketSize = maxBucketSize;
		this.maxBucketCount = maxBucketCount;
		this.initialCapacity = initialCapacity;
		this.loadFactor = loadFactor;

		// Initialize the names
		this.bucket_prefix = this.name + BUCKET_PREFIX_DEFAULT;
		this.bucket_lock_prefix = this.name + BUCKET_LOCK_PREFIX_DEFAULT;
		this.number_buckets_sc_name = this.name + NUMBER_BUCKETS_SC_NAME_DEFAULT;
		this.number_buckets_lock_name = this.name
				+ NUMBER_BUCKETS_LOCK_NAME_DEFAULT;

		// Initialize the number sc and lock
		this.numberSC = domain
				.getCopyOnlySharedClosure(this.number_buckets_sc_name);
		// This must run before initBucketNumber, which reads numberSC and locks numberLock.
		this.numberLock = domain.getSharedLock(this.number_buckets_lock_name);

		// Initialize the bucket numbers by retrieving it from the SC.
		// if it is -1 then it wasn't set.
		initBucketNumber();
		// This must follow initBucketNumber, because the bucket and lock lists are sized by the
		// final numberBuckets.
		initBuckets();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#clear()
	 */
	public void clear()
	{
		// For each bucket try to gain the lock and clear it
		// Afterwards clear the numberSC object
		for (int i = 0; i < numberBuckets; i++)
		{
			// Copy the index as it must be a final variable in order to be used
			// by the anonymous runnable object.
			final int index = i;
			// Each bucket is deleted under its own lock, one after another, so the map as a whole
			// is not cleared atomically.
			SharedLock lock = (SharedLock) this.locks.get(i);
			lock.executeLocked(new Runnable()
			{
				public void run()
				{
					CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
							.get(index);
					check(closure);
					closure.delete();
				}
			});
		}

		// The stored bucket count is removed without numberLock, after all buckets.
		numberSC.delete();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#containsKey(java.lang.Object)
	 */
	public boolean containsKey(Object key)
	{
		if (key == null)
		{
			throw new NullPointerException("The parameter \"key\" is null");
		}

		// The mask clears the sign bit so the index is never negative. Example: hashCode -7
		// becomes 2147483641, and 2147483641 % 5 = 1.
		int bucketNumber = (key.hashCode() & HASH_CONSTANT) % numberBuckets;
		CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
				.get(bucketNumber);
		check(closure);
		// Reads take no lock; they work on a copy of the bucket, and a null copy means the bucket
		// was never written or was deleted.
		Map elements = (Map) closure.copy();
		return elements == null ? false : elements.containsKey(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#containsValue(java.lang.Object)
	 */
	public boolean containsValue(Object value)
	{
		if (value == null)
		{
			throw new NullPointerException("The parameter \"value\" is null");
		}

		for (int i = 0; i < numberBuckets; i++)
		{
			CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
					.get(i);
			check(closure);
			Map elements = (Map) closure.copy();
			if (elements != null && elements.containsValue(value))
			{
				return true;
			}
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#entrySet()
	 */
	public Set entrySet()
	{
		return new AbstractSet()
		{
			public Iterator iterator()
			{
				return new IteratorImpl(ENTRIES);
			}

			public boolean contains(Object obj)
			{
				if (obj == null)
				{
					throw new NullPointerException(
							"The parameter \"obj\" is null");
				}

				// Objects that are not a Map.Entry, or have a null key or value, raise an
				// exception instead of returning false.
				if (!(obj instanceof Map.Entry))
				{
					throw new IllegalArgumentException(
							"The parameter \"obj\" is not of type Map.Entry");
				}

				Map.Entry entry = (Map.Entry) obj;
				if (entry.getKey() == null)
				{
					throw new IllegalArgumentException(
							"The key in the entry parameter is null");
				}
				if (entry.getValue() == null)
				{
					throw new IllegalArgumentException(
							"The value in the entry parameter is null");
				}

				Object value = get(entry.getKey());
				if ((value != null) && (value.equals(entry.getValue())))
					return true;

				return false;
			}

			public boolean remove(Object obj)
			{
				if (obj == null)
				{
					throw new NullPointerException(
							"The parameter \"obj\" is null");
				}

				if (!(obj instanceof Map.Entry))
				{
					throw new IllegalArgumentException(
							"The parameter \"obj\" is not of type Map.Entry");
				}

				Map.Entry entry = (Map.Entry) obj;
				if (entry.getKey() == null)
				{
					throw new IllegalArgumentException(
							"The key in the entry parameter is null");
				}
				if (entry.getValue() == null)
				{
					throw new IllegalArgumentException(
							"The value in the entry parameter is null");
				}

				Object value = get(entry.getKey());
				if ((value != null) && (value.equals(entry.getValue())))
				{
					SharedHashMap.this.remove(entry.getKey());
					return true;
				}
				else
				{
					return false;
				}
			}

			public int size()
			{
				return SharedHashMap.this.size();
			}

			public void clear()
			{
				SharedHashMap.this.clear();
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#get(java.lang.Object)
	 */
	public Object get(Object key)
	{
		if (key == null)
		{
			throw new NullPointerException("The parameter \"key\" is null");
		}

		int bucketNumber = (key.hashCode() & HASH_CONSTANT) % numberBuckets;
		CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
				.get(bucketNumber);
		check(closure);
		Map elements = (Map) closure.copy();
		return elements == null ? null : elements.get(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#isEmpty()
	 */
	public boolean isEmpty()
	{
		for (int i = 0; i < numberBuckets; i++)
		{
			CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
					.get(i);
			check(closure);
			// A size of -1 is taken to mean an unset closure, which is skipped without copying.
			if (closure.getSize() != -1)
			{
				Map elements = (Map) closure.copy();
				if (elements != null && !elements.isEmpty())
				{
					return false;
				}
			}
		}

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#keySet()
	 */
	public Set keySet()
	{
		return new AbstractSet()
		{
			public Iterator iterator()
			{
				// Iterators read bucket copies one at a time, so they can miss or repeat changes
				// made during iteration.
				return new IteratorImpl(KEYS);
			}

			public int size()
			{
				return SharedHashMap.this.size();
			}

			public boolean contains(Object o)
			{
				return containsKey(o);
			}

			public boolean remove(Object o)
			{
				Object obj = SharedHashMap.this.remove(o);
				return (obj != null);
			}

			public void clear()
			{
				SharedHashMap.this.clear();
			}
		};
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#put(java.lang.Object, java.lang.Object)
	 */
	public Object put(final Object key, final Object value)
			throws NotShareableException
	{
		if (key == null)
		{
			throw new NullPointerException("The parameter \"key\" is null");
		}

		if (value == null)
		{
			throw new NullPointerException("The parameter \"value\" is null");
		}

		// The bucket is read, changed and written back as a whole map, so the bucket lock is
		// needed to keep concurrent puts from overwriting each other.
		final int bucketNumber = (key.hashCode() & HASH_CONSTANT)
				% numberBuckets;

		Object oldValue = null;

		try
		{
			oldValue = ((SharedLock) this.locks.get(bucketNumber))
					.executeLockedWithException(new SharedLock.RunnableWithException()
					{
						public Object run(Object[] obj) throws Exception
						{
							CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
									.get(bucketNumber);
							check(closure);
							Map elements = (Map) closure.copy();
							if (elements == null)
							{
								elements = new HashMap(initialCapacity,
										loadFactor);
							}
							Object oldValue = elements.put(key, value);
							// The whole bucket map is stored again on every put.
							closure.create(elements);
							return oldValue;
						}
					});

		}
		catch (NotShareableException ex)
		{
			// Only NotShareableException reaches the caller. Any other exception is traced, and
			// null is returned as the old value.
			throw ex;
		}
		catch (Exception ex)
		{
			loc.traceThrowableT(500, "put",
							"Not expected exception in anonymous runnable class",
							ex);
		}

		return oldValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#putAll(java.util.Map)
	 */
	public void putAll(final Map map) throws NotShareableException
	{
		if (map == null)
		{
			throw new NullPointerException("The parameter \"map\" is null");
		}

		// Get the locks
		// The buckets will be discovered later on.
		Set lockSet = new HashSet();
		Iterator it = map.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry entry = (Map.Entry) it.next();

			// All keys and values are checked before any lock is taken, so a null entry changes
			// nothing.
			if (entry.getKey() == null)
			{
				throw new NullPointerException(
						"One of the keys inside the specified \"map\" parameter is null");
			}

			if (entry.getValue() == null)
			{
				throw new NullPointerException(
						"The value of key \"" + entry.getKey()
								+ "\" in the "
								+ "specified \"map\" parameter is null");
			}

			int bucketNumber = (entry.getKey().hashCode() & HASH_CONSTANT)
					% numberBuckets;
			SharedLock lock = (SharedLock) this.locks.get(bucketNumber);
			// Lock names are collected in a set, so a bucket hit by several keys is locked only
			// once.
			lockSet.add(lock.getName());
		}

		MultiSharedLock lock = MultiSharedLock.get(this.domain, lockSet);
		// The Runnable cannot throw the checked exception, so it is stored here and rethrown after
		// the locks are released.
		final NotShareableException[] exception = new NotShareableException[] {null};

		lock.executeLocked(new Runnable()
		{
			public void run()
			{
				Iterator it = map.entrySet().iterator();
				// Entries are first merged into one local copy per bucket, so each closure is
				// written only once.
				Map changedBuckets = new HashMap();
				// Use the changed bucket map in order to change only the
				// buckets which are already changed
				// First change the buckets locally and afterwards change the
				// state of the underlying distributed shared closures
				while (it.hasNext())
				{
					Map.Entry entry = (Map.Entry) it.next();
					int bucketNumber = (entry.getKey().hashCode() & HASH_CONSTANT)
							% numberBuckets;
					CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
							.get(bucketNumber);
					check(closure);
					// Reuse a bucket already changed by an earlier entry
					Map elements = (Map) changedBuckets.get(closure);
					if (elements == null)
					{
						elements = (Map) closure.copy();
					}
					if (elements == null)
					{
						elements = new HashMap(initialCapacity, loadFactor);
					}
					elements.put(entry.getKey(), entry.getValue());
					changedBuckets.put(closure, elements);
				}

				it = changedBuckets.entrySet().iterator();

				try
				{
					while (it.hasNext())
					{
						Map.Entry entry = (Map.Entry) it.next();
						CopyOnlySharedClosure closure = (CopyOnlySharedClosure) entry
								.getKey();
						// If one bucket is not shareable, the buckets written before it keep their
						// new contents and the rest are not written.
						closure.create(entry.getValue());
					}
				}
				catch (NotShareableException ex)
				{
					exception[0] = ex;
				}
			}
		});

		if (exception[0] != null)
			throw exception[0];
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#remove(java.lang.Object)
	 */
	public Object remove(final Object key)
	{
		if (key == null)
		{
			throw new NullPointerException("The parameter \"key\" is null");
		}

		final int bucketNumber = (key.hashCode() & HASH_CONSTANT)
				% numberBuckets;

		Object oldValue = ((SharedLock) this.locks.get(bucketNumber))
				.executeLockedWithResult(new SharedLock.RunnableWithResult()
				{
					public Object run(Object[] args)
					{
						CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
								.get(bucketNumber);
						check(closure);
						Map elements = (Map) closure.copy();
						if (elements == null)
						{
							return null;
						}
						else
						{
							// The bucket is written back only when the key was present.
							Object obj = elements.remove(key);
							if (obj == null)
							{
								return null;
							}
							else
							{
								try
								{
									// Store the bucket without the removed
									// entry and return the removed object
									closure.create(elements);
								}
								catch (NotShareableException ex)
								{
									// A failed write is only traced, and the removed value is
									// still returned although the stored bucket may still hold it.
									loc.traceThrowableT(500,
											BUCKET_CREATION_ERROR,
											Args.set(
													SharedHashMap.this.domain
															.getFullName(),
													SharedHashMap.this.name,
													closure.getName()),
											ex);
								}
								return obj;
							}
						}
					}
				});

		return oldValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#size()
	 */
	public int size()
	{
		// The sum is built from separate unlocked copies, so it is not a consistent count while
		// other writers are active.
		int size = 0;

		// Retrieve the values from all the buckets and add the number of
		// elements
		for (int i = 0; i < numberBuckets; i++)
		{
			CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
					.get(i);
			check(closure);
			Map elements = (Map) closure.copy();
			if (elements != null)
			{
				size += elements.size();
			}
		}

		return size;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.Map#values()
	 */
	public Collection values()
	{
		return new AbstractCollection()
		{
			public Iterator iterator()
			{
				return new IteratorImpl(VALUES);
			}

			public int size()
			{
				return SharedHashMap.this.size();
			}

			public boolean contains(Object o)
			{
				return containsValue(o);
			}

			public void clear()
			{
				SharedHashMap.this.clear();
			}
		};
	}

	/**
	 * Initiates the bucket shared closures and locks Assumes that the number of
	 * buckets is already initialized.
	 */
	private void initBuckets()
	{
		// Bucket i uses the closure name + "_bucket_" + i and the lock name + "_bucket_lock_" + i.
		// Every instance with the same name and bucket count therefore shares the same buckets.
		this.buckets = new ArrayList(this.numberBuckets);
		this.locks = new ArrayList(this.numberBuckets);
		for (int i = 0; i < this.numberBuckets; i++)
		{
			this.buckets.add(domain
					.getCopyOnlySharedClosure(this.name
							+ BUCKET_PREFIX_DEFAULT + i));
			this.locks.add(domain.getSharedLock(this.name
					+ BUCKET_LOCK_PREFIX_DEFAULT + i));
		}
	}

	/**
	 * Initiates the number of shared closures The number of buckets is stored
	 * in the shared closure numberSC (Shared closure naming) If the number was
	 * set already then it is retrieved from the SC
	 */
	private void initBucketNumber()
	{
		int currentBucketNumber = getNumberBuckets();
		// -1 means no count is stored yet. The value is checked again under numberLock, because
		// another member may store it in between.
		if (currentBucketNumber == -1)
		{

			// Use a lock, in order to determine if another member already
			// initializes it

			this.numberLock.executeLocked(new Runnable()
			{
				public void run()
				{
					Integer currentNumber = (Integer) SharedHashMap.this.numberSC
							.copy();

					if (currentNumber == null)
					{
						// Store the current number of buckets within the SC
						try
						{
							// The first member to get here fixes the bucket count for everyone
							// using this name. If storing fails, it is only traced and this
							// instance keeps its own count.
							SharedHashMap.this.numberSC
									.create(new Integer(
											SharedHashMap.this.numberBuckets));
						}
						catch (NotShareableException ex)
						{
							loc.traceThrowableT(500,
									BUCKET_NUMBER_CREATION_ERROR,
									Args.set(
											SharedHashMap.this.domain
													.getFullName(),
											SharedHashMap.this.name,
											SharedHashMap.this.numberSC
													.getName()),
									ex);
						}
					}
					else
					{
						// Set the number of buckets to the retrieved value
						SharedHashMap.this.numberBuckets = currentNumber
								.intValue();
					}
				}
			});
		}
		else
		{
			// Set the number of buckets to the retrieved value
			this.numberBuckets = currentBucketNumber;
		}
	}

	/**
	 * Returns the number of buckets as specified by the shared closure If the
	 * value is not set then return -1
	 * 
	 * @return The number of buckets in the hashmap
	 */
	private int getNumberBuckets()
	{
		Integer currentBucketNumber = (Integer) this.numberSC.copy();
		return (currentBucketNumber == null) ? -1 : currentBucketNumber
				.intValue();
	}

	private void check(CopyOnlySharedClosure closure)
	{
		// Every bucket access calls this first, so a pinned closure that is no longer current is
		// never read. It is deleted, and the bucket then reads as empty.
		if (closure.isPinned() && !closure.isCurrent())
		{
			// A pinned closure that is no longer current is deleted
			closure.delete();
		}
	}

	///////////////////////////////////////////////////////////////////////
	// Inner classes

	private class IteratorImpl implements Iterator
	{
		private int type;
		private int currentBucket = 0;
		private Iterator currentIterator = null;

		public IteratorImpl(int type)
		{
			super();
			this.type = type;

			// The iterator is positioned at the first non-empty bucket at construction, so hasNext
			// is correct before the first next.
			nextBucket();
		}

		public boolean hasNext()
		{
			return (currentIterator == null) ? false : currentIterator
					.hasNext();
		}

		public Object next()
		{
			if (currentIterator == null)
			{
				// Either the map is empty or the end is reached
				throw new NoSuchElementException();
			}

			Object retValue = currentIterator.next();

			// The iterator moves on as soon as the current bucket is used up, so hasNext never
			// reports true for an exhausted bucket.
			if (!currentIterator.hasNext())
			{
				// Move to the next iterator
				currentBucket++;
				nextBucket();
			}

			return retValue;
		}

		public void remove()
		{
			// Removal is not supported because the iterator walks a copy of each bucket.
			throw new java.lang.UnsupportedOperationException();
		}

		// ////
		// Ancillary methods
		// ////
		private void nextBucket()
		{
			// Empty or unset buckets are skipped. currentIterator stays null once no bucket with
			// entries remains.
			for (int i = currentBucket; i < numberBuckets; i++)
			{
				CopyOnlySharedClosure closure = (CopyOnlySharedClosure) buckets
						.get(i);
				check(closure);
				Map elements = (Map) closure.copy();

				if (elements != null && !elements.isEmpty())
				{
					currentBucket = i;
					if (this.type == KEYS)
						currentIterator = elements.keySet().iterator();
					else if (this.type == VALUES)
						currentIterator = elements.values().iterator();
					else if (this.type == ENTRIES)
						currentIterator = elements.entrySet().iterator();

					return;
				}
			}
			// No more buckets
			currentIterator = null;
		}
	}
}
