package com.sap.vmc.cache.impl.spi.policy;

import com.sap.vmc.cache.core.ElementAttributes;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.exception.PluginException;
import com.sap.vmc.cache.impl.core.ElementAttributesImpl;
import com.sap.vmc.cache.impl.util.SharedHashMap;
import com.sap.vmc.cache.impl.util.SharedMap;
import com.sap.vmc.cache.spi.Pluggable;
import com.sap.vmc.cache.spi.PluginContext;
import com.sap.vmc.cache.spi.policy.EvictionPolicy;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

/**
 * Eviction policy plugin implementation based on least recently usage paradigm.
 */
public class LRUEvictionPolicy implements EvictionPolicy, Serializable {

    private static final Location loc = Location.getLocation(LRUEvictionPolicy.class);

    private static final String ERROR_BUCKET_UPDATE = "Cannot write the key \"{1}\" of cache region \"{0}\" into the bucket number \"{2}\" because it is not shareable";
    private static final String ERROR_KEY_META_DATA = "The meta data of key \"{1}\" of cache region \"{0}\" are not shareable";
    private static final String ERROR_STATISTIC_UPDATE = "The cache statistics of cache region \"{0}\" cannot be updated because the information is not shareable";
    private static final String ERROR_BUCKET_CONFIG_UPDATE = "Cannot update bucket configuration for cache region \"{0}\".";

    private static final String EVICTION_POLICY_NAME = "LRUEvictionPolicy";
    private static final String EVICTION_POLICY_DESCRIPTION = "Eviction policy plugin based on least recently used paradigm";

    private static String META_DATA_PREFIX = "MetaData";
    private static String BUCKET_PREFIX = "KeyBucket_";
    private static String SC_STATISTIC_NAME = "Statistic";
    private static String LOCK_STATISTIC_NAME = "StatisticLock";
    private static String BUCKETS_CONFIG = "BucketsConfig";
    private static String BUCKETS_CONFIG_LOCK = "BucketsConfigLock";

    // the number of buckets is 10
    private int numberBuckets = 10;

    // the number of internal buckets of each LRU bucket map
    private int numberInternalBuckets = 100;

    // the LRU buckets holding the keys
    private transient SharedMap buckets[];

    // the meta datas of keys are stored in the following SharedMap
    private transient SharedMap keyMap;

    // the number of internal buckets of the meta data SharedMap
    private int numberKeyBuckets = 300;

    // the sharingDomain that contains all buckets which contains the LRU
    // information
    private transient SharingDomain evictionDomain;
    // the sharing domain that contains the meta data of the keys of one
    // cache region
    private transient SharingDomain metaDomain;

    // the global name of the eviction policy
    private String globalName;

    // the region name of the cache region
    private String region;

    // the domain name for this policy in the sharing domain tree
    private String regDomain;
    private String appContext;

    // a shared closure with the bucket configuration: index 0 holds the
    // oldest bucket, index 1 the last used bucket
    private transient CopyOnlySharedClosure bucketConfigSC;
    // local copy of the bucket configuration
    private int[] bucketConfig;
    // object used to synchronize the access to the bucket configuration
    private HashMap bucketConfigLock = new HashMap();

    private SharedLock statisticLock;

    /**
     * Creates a new <code>LRUEvictionpolicy</code> object.
     */
    public LRUEvictionPolicy () {
    }

    /**
     * Creates a new <code>LRUEvictionpolicy</code> object.
     * 
     * @param appContext the application context
     * @param regDomain the domain name for this policy in the sharing domain
     * tree
     */
    public LRUEvictionPolicy (String appContext, String regDomain) {
	this.appContext = appContext;
	this.regDomain = regDomain;
    }

    /**
     * {@inheritDoc}
     */
    public Pluggable getInstance() {
	Pluggable plugin = new LRUEvictionPolicy(appContext, regDomain);
	return plugin;
    }

    /**
     * {@inheritDoc}
     */
    public void init(String globalName, Properties props)
	    throws PluginException {
	this.globalName = globalName;
	regDomain = props.getProperty("domain");
	appContext = props.getProperty("appContext");

	if (regDomain == null) {
	    loc.errorT("The \"{0}\" plugin cannot be initialized because the domain property is not set.",
		    Args.set(globalName));
	    throw new PluginException(15, appContext, globalName);
	}

	if (loc.beDebug()) {
	    loc.debugT("The LruEvictionPolicy plugin has beensuccessfully initialized (global name=\"{0}\" properties=\"{1}\").",
		    Args.set(globalName, props));
	}
    }

    /**
     * {@inheritDoc}
     */
    public void start() {

	String internalRegion = region;
	if (region.endsWith("/")) {
	    internalRegion = region.substring(0, region.length() - 1);
	}
	// The domain path is built from the region with any trailing slash removed, and a slash is
	// only inserted when the region does not start with one. For example, domain "/d" and region
	// "r/" give "/d/rMetaData".
	String domainStr = internalRegion.startsWith("/") ? regDomain
		+ internalRegion + META_DATA_PREFIX : regDomain + "/"
		+ internalRegion + META_DATA_PREFIX;
	evictionDomain = SharingDomain.getSharingDomainByFullName(domainStr);
	// The meta data map and all key buckets live below one eviction domain per region, so every
	// instance that starts on the same region shares them.
	metaDomain = evictionDomain.getSharingDomain(META_DATA_PREFIX);

	keyMap = new SharedHashMap(metaDomain, META_DATA_PREFIX,
		numberKeyBuckets);

	buckets = new SharedHashMap[numberBuckets];

	for (int i = 0; i < numberBuckets; i++) {
	    SharingDomain bucketDomain = evictionDomain
		    .getSharingDomain(BUCKET_PREFIX + i);
	    buckets[i] = new SharedHashMap(bucketDomain, BUCKET_PREFIX,
		    numberInternalBuckets);
	}

	statisticLock = evictionDomain.getSharedLock(LOCK_STATISTIC_NAME);

	bucketConfigSC = evictionDomain
		.getCopyOnlySharedClosure(BUCKETS_CONFIG);
	// A size of -1 is taken to mean the configuration closure does not exist yet, so only the
	// first instance to get the lock creates it.
	if (bucketConfigSC.getSize() == -1) {
	    SharedLock lock = evictionDomain
		    .getSharedLock(BUCKETS_CONFIG_LOCK);

	    lock.executeLocked(new Runnable() {

		public void run() {
		    // This is checked again under the lock because another instance may have created the
		    // configuration between the unlocked size check and taking the lock.
		    if (bucketConfigSC.getSize() != -1) {
			return;
		    }
		    try {
			// A fresh configuration has both the oldest and the last used index at bucket 0.
			int[] conf = new int[] { 0, 0 };
			bucketConfigSC.create(conf);
		    } catch (NotShareableException ex) {
			loc.traceThrowableT(500,
				ERROR_BUCKET_CONFIG_UPDATE, Args.set(region),
				ex);
		    }
		}
	    });
	}

	/*
	 * copy the bucket config to a member object. Use the member object for
	 * each onPut or onAccess operation. The policy need three shared
	 * information: - the last used sub bucket - an integer value that
	 * represents a sub bucket that is in processing for removing - a
	 * SharedClouse that holds the numbers of these integer values and
	 * provides a SharedLock for synchronization
	 */
	bucketConfig = (int[]) bucketConfigSC.copy();

	if (loc.beDebug()) {
	    loc.debugT("The LruEvictionPolicy (global name=\"{0}\") has been successfully started for region\"{1}\".",
		    Args.set(globalName, region));
	}
    }

    /**
     * {@inheritDoc}
     */
    public void stop() {
    }

    /**
     * {@inheritDoc}
     */
    public boolean onAccess(String key) {
	if (key == null) {
	    throw new NullPointerException("The parameter \"key\" is null");
	}

	MetaData metaData = (MetaData) keyMap.get(key);

	if (metaData == null) {
	    return false;
	}

	// The shared configuration may have been advanced by another instance, so the local copy is
	// refreshed before the last used index is read.
	if (!bucketConfigSC.isCurrent()) {
	    // update the lastUsed and oldest member variables
	    synchronized (bucketConfigLock) {
		bucketConfigSC = evictionDomain
			.getCopyOnlySharedClosure(BUCKETS_CONFIG);
		bucketConfig = (int[]) bucketConfigSC.copy();
	    }
	}
	// get the current last used bucket from the bucketConfig object
	int currentBucket = bucketConfig[1];
	// if the current bucket is not the same as the old bucket update meta
	// data of key in middle map too
	if (metaData.bucketNumber != currentBucket) {
	    buckets[metaData.bucketNumber].remove(key);
	    try {
		buckets[currentBucket].put(key, new Boolean(true));
	    } catch (NotShareableException ex) {
		loc.traceThrowableT(500, ERROR_BUCKET_UPDATE,
			Args.set(region, key, new Integer(currentBucket)), ex);
	    }
	}

	long currentTime = System.currentTimeMillis();

	// set last access time of element attributes
	metaData.elmAttr.setLastAccessTime(currentTime);

	// check element time to live
	boolean retValue = true;
	long ttl = metaData.elmAttr.getTimeToLive();
	// A time to live of -1 means no limit. Otherwise the element has expired once creation time
	// plus time to live is in the past, for example a creation time of 1000 and a ttl of 500 has
	// expired at 1501.
	if (ttl != -1) {
	    long evictTime = metaData.elmAttr.getCreationTime() + ttl;
	    if (evictTime < currentTime) {
		// The element still moves to the current bucket and its access time is still recorded even
		// when false is returned, so the caller decides whether to drop it.
		retValue = false;
	    }
	}

	// check absolute time for eviction
	long absEvictionTime = metaData.elmAttr.getAbsEvictionTime();
	if (absEvictionTime != -1 && absEvictionTime < currentTime) {
	    retValue = false;
	}

	metaData.bucketNumber = currentBucket;

	try {
	    // The changed meta data is written back because the map holds copies, and a change to the
	    // local object alone would not be seen by other instances.
	    keyMap.put(key, metaData);
	} catch (NotShareableException ex) {
	    loc.traceThrowableT(500, ERROR_KEY_META_DATA, Args.set(
		    region, key), ex);
	}

	return retValue;
    }

    /**
     * {@inheritDoc}
     */
    public long onRemove(String key) {
	if (key == null) {
	    throw new NullPointerException("The parameter \"key\" is null");
	}

	// sizes holds the total before and after the update. If nothing is removed, both stay at -1
	// and the method returns 0.
	final long sizes[] = new long[] { -1, -1 }, size[] = new long[] { 0 };
	MetaData metaData = (MetaData) keyMap.remove(key);
	if (metaData != null) {
	    buckets[metaData.bucketNumber].remove(key);
	    size[0] = metaData.elmAttr.getSize()
		    + metaData.elmAttr.getAttributesSize();

	    // get and update the statistic information about total count and
	    // memory size of cached objects
	    statisticLock.executeLocked(new Runnable() {

		public void run() {
		    CopyOnlySharedClosure sc = evictionDomain
			    .getCopyOnlySharedClosure(SC_STATISTIC_NAME);

		    long[] record = (long[]) sc.copy();
		    if (record != null) {
			// record[0] is the element count and record[1] the total size in bytes of values plus
			// attributes.
			record[0]--;
			sizes[0] = record[1];
			record[1] -= size[0];
			sizes[1] = record[1];
			try {
			    sc.create(record);
			} catch (NotShareableException ex) {
			    loc.traceThrowableT(500,
				    ERROR_STATISTIC_UPDATE,
				    Args.set(region), ex);
			}
		    }
		}
	    });
	}

	// The result is the change of the total size, which is negative for a removal. For example, a
	// total of 300 before and 200 after gives -100.
	return sizes[1] - sizes[0];
    }

    /**
     * {@inheritDoc}
     */
    public long onInvalidate(String key) {
	if (key == null) {
	    throw new NullPointerException("The parameter \"key\" is null");
	}

	final long oldSize[] = new long[] { 0 }, sizes[] = new long[] { -1, -1 };
	final MetaData metaData = (MetaData) keyMap.get(key);
	if (metaData != null) {
	    // Invalidation only clears the value size. The entry stays counted, and the attribute size
	    // stays in the total.
	    oldSize[0] = metaData.elmAttr.getSize();
	    metaData.elmAttr.setSize(0);

	    try {
		keyMap.put(key, metaData);
	    } catch (NotShareableException ex) {
		loc.traceThrowableT(500, ERROR_KEY_META_DATA, Args
			.set(region, key), ex);
	    }
	}

	// When the key is unknown or its value size is already zero, the statistic is not touched and
	// 0 is returned.
	if (oldSize[0] == 0) {
	    return sizes[1] - sizes[0];
	}

	statisticLock.executeLocked(new Runnable() {

	    public void run() {
		CopyOnlySharedClosure sc = evictionDomain
			.getCopyOnlySharedClosure(SC_STATISTIC_NAME);
		// Unlike onPut, this assumes the statistic record exists, which holds once a put has
		// created it.
		long[] record = (long[]) sc.copy();
		sizes[0] = record[1];
		record[1] -= oldSize[0];
		sizes[1] = record[1];
		try {
		    sc.create(record);
		} catch (NotShareableException ex) {
		    loc.traceThrowableT(500,
			    ERROR_STATISTIC_UPDATE, Args.set(region), ex);
		}
	    }
	});

	return sizes[1] - sizes[0];
    }

    /**
     * {@inheritDoc}
     */
    public long onPut(String key, String group, int size, int attrSize,
	    ElementConfiguration elmConf) {
	long systemTime = System.currentTimeMillis();
	return onPut(key, new ElementAttributesImpl(size, attrSize, systemTime,
		systemTime, elmConf.getTimeToLive(), elmConf
			.getAbsEvictionTime(), elmConf.getEvictionPeriod()));
    }

    /**
     * {@inheritDoc}
     */
    public long onPut(String key, final ElementAttributes elmAttr) {
	if (key == null) {
	    throw new NullPointerException("The parameter \"key\" is null");
	}
	if (elmAttr == null) {
	    throw new NullPointerException("The parameter \"elmAttr\" is null");
	}

	final long oldSize[] = new long[] { 0 }, sizes[] = new long[] { -1, -1 };
	MetaData metaData = (MetaData) keyMap.get(key);

	if (!bucketConfigSC.isCurrent()) {
	    // update the lastUsed and oldest member variables
	    synchronized (bucketConfigLock) {
		bucketConfigSC = evictionDomain
			.getCopyOnlySharedClosure(BUCKETS_CONFIG);
		bucketConfig = (int[]) bucketConfigSC.copy();
	    }
	}
	// get the current last used bucket from the bucketConfig object
	int currentBucket = bucketConfig[1];
	// if the current bucket is not the same as the old bucket update meta
	// data of key in middle map too
	if (metaData == null || (metaData != null && metaData.bucketNumber != currentBucket)) {
	    if (metaData != null) {
		buckets[metaData.bucketNumber].remove(key);
	    }
	    try {
		buckets[currentBucket].put(key, new Boolean(true));
	    } catch (NotShareableException ex) {
		loc.traceThrowableT(500, ERROR_BUCKET_UPDATE,
			Args.set(region, key, new Integer(currentBucket)), ex);
	    }
	}
	if (metaData != null) {
	    // A previous size of zero is treated below as a new entry, so the count is increased. This
	    // also happens for a key that exists with an invalidated size of zero.
	    oldSize[0] = metaData.elmAttr.getSize()
		    + metaData.elmAttr.getAttributesSize();
	}

	// The meta data is replaced as a whole, so the new attributes, including the creation time,
	// take the place of the old ones.
	metaData = new MetaData(currentBucket, elmAttr);

	try {
	    keyMap.put(key, metaData);

	} catch (NotShareableException ex) {
	    loc.traceThrowableT(500, ERROR_KEY_META_DATA, Args.set(
		    region, key), ex);
	}

	statisticLock.executeLocked(new Runnable() {

	    public void run() {
		CopyOnlySharedClosure sc = evictionDomain
			.getCopyOnlySharedClosure(SC_STATISTIC_NAME);

		// create the statistic record if it does not exist yet
		long[] record = (long[]) sc.copy();
		// The first put on a region creates the statistic record with a count and size of zero.
		if (record == null) {
		    record = new long[2];
		    record[1] = 0;
		    record[0] = 0;
		}
		sizes[0] = record[1];
		if (oldSize[0] == 0) {
		    record[0]++;
		    record[1] += elmAttr.getSize() + elmAttr.getAttributesSize();
		} else {
		    // For a replaced entry only the size difference is added. For example, an old size of
		    // 100 and a new size of 150 add 50.
		    record[1] += elmAttr.getSize()
			    + elmAttr.getAttributesSize() - oldSize[0];
		}
		sizes[1] = record[1];
		try {
		    sc.create(record);
		} catch (NotShareableException ex) {
		    loc.traceThrowableT(500,
			    ERROR_STATISTIC_UPDATE, Args.set(region), ex);
		}
	    }
	});

	return sizes[1] - sizes[0];
    }

    /**
     * {@inheritDoc}
     */
    public ElementAttributes getElementAttributes(String key) {
	if (key == null) {
	    throw new NullPointerException("The parameter \"key\" is null");
	}
	MetaData metaData = (MetaData) keyMap.get(key);
	ElementAttributes elmAttr = metaData == null ? null : metaData.elmAttr;
	return elmAttr;
    }

    /**
     * {@inheritDoc}
     */
    public String getDescription() {
	return EVICTION_POLICY_DESCRIPTION;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {
	return EVICTION_POLICY_NAME;
    }

    /**
     * {@inheritDoc}
     */
    public void setPluginContext(PluginContext context) {
	if (loc.bePath()) {
	    loc.entering("setPluginContext(PluginContext)", Args
		    .set(new Object[] { context }));
	}
	region = context.getRegionName();
	if (loc.bePath()) {
	    loc.exiting("setPluginContext(PluginContext)");
	}
    }

    /**
     * {@inheritDoc}
     */
    public void shutdown() {
	if (loc.bePath()) {
	    loc.entering("shutdown()");
	}
	// Shutdown clears the shared maps and deletes both shared closures, which affects every
	// instance that works on the same region.
	for (int i = 0; i < numberBuckets; i++) {
	    buckets[i].clear();
	}
	keyMap.clear();

	// remove the closure that contains the statistic information
	CopyOnlySharedClosure sc = evictionDomain
		.getCopyOnlySharedClosure(SC_STATISTIC_NAME);
	sc.delete();

	CopyOnlySharedClosure bucketConfigSC = evictionDomain
		.getCopyOnlySharedClosure(BUCKETS_CONFIG);
	bucketConfigSC.delete();

	if (loc.bePath()) {
	    loc.exiting("shutdown()");
	}
    }

    /**
     * {@inheritDoc}
     */
    public int getCount() {
	if (loc.bePath()) {
	    loc.entering("getCount()");
	}
	CopyOnlySharedClosure sc = evictionDomain
		.getCopyOnlySharedClosure(SC_STATISTIC_NAME);
	long[] record = (long[]) sc.copy();
	int retValue = record == null ? 0 : (int) record[0];
	if (loc.bePath()) {
	    loc.exiting("getCount()", new Integer(retValue));
	}
	return retValue;
    }

    /**
     * {@inheritDoc}
     */
    public long getSize() {
	if (loc.bePath()) {
	    loc.entering("getSize()");
	}
	CopyOnlySharedClosure sc = evictionDomain
		.getCopyOnlySharedClosure(SC_STATISTIC_NAME);
	long[] record = (long[]) sc.copy();
	long retValue = record == null ? 0 : record[1];
	if (loc.bePath()) {
	    loc.exiting("getSize()", new Long(retValue));
	}
	return retValue;
    }

    /**
     * {@inheritDoc}
     */
    public boolean exists(String key) {
	if (loc.bePath()) {
	    loc.entering("exists(String)", Args.set(new Object[] { key }));
	}
	if (key == null) {
	    throw new NullPointerException("The paramter \"key\" is null");
	}
	boolean retValue = keyMap.containsKey(key);
	if (loc.bePath()) {
	    loc.exiting("exists(String)");
	}
	return retValue;
    }

    /**
     * {@inheritDoc}
     */
    public String choose() {
	String retValue;
	if (loc.bePath()) {
	    loc.entering("choose()");
	}
	/*
	 * Start searching at the oldest bucket of the bucketConfig object.
	 */
	if (!bucketConfigSC.isCurrent()) {
	    // update the lastUsed and oldest member variables
	    synchronized (bucketConfigLock) {
		bucketConfigSC = evictionDomain
			.getCopyOnlySharedClosure(BUCKETS_CONFIG);
		bucketConfig = (int[]) bucketConfigSC.copy();
	    }
	}
	int oldBucket = bucketConfig[0];
	// If the oldest sub bucket is empty then search in its sub buckets of
	// next index
	retValue = null;
	// The search visits each bucket at most once, going round from the oldest, and returns null
	// when all buckets are empty.
	for (int i = 0; i < numberBuckets; i++) {
	    Iterator it = buckets[oldBucket].keySet().iterator();
	    if (it.hasNext()) {
		retValue = (String) it.next();
		break;
	    }
	    // The index wraps round, so with 10 buckets, bucket 9 is followed by bucket 0.
	    oldBucket = (oldBucket + 1) % numberBuckets;
	}

	if (loc.bePath()) {
	    loc.exiting("choose(String)", retValue);
	}
	return retValue;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.policy.EvictionPolicy#getBucketNumber(java.lang.String)
     */
    public int getBucketNumber(String key) {
	if (key == null) {
	    throw new NullPointerException("The parameter \"key\" is null");
	}
	MetaData metaData = (MetaData) keyMap.get(key);
	int retValue = metaData == null ? -1 : metaData.bucketNumber;
	return retValue;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.cache.spi.policy.EvictionPolicy#getLastUsedTime()
     */
    public long getLastUsedTime() {
	// A fixed value is returned regardless of the state of the policy.
	return 1;
    }

    /**
     * Updates the bucket index for both lastUsed and oldestBuckets which are
     * defined in the SharedClosure bucketConfigSC. The algorithm is: 1.
     * lastUsed++ and wraps around to 0 after the last bucket. 2. If lastUsed
     * now reaches oldest and lastUsed is not empty, oldest is incremented as
     * well because lastUsed is going to be the next gen bucket. This forces
     * oldest to always remove all objects in one round of gc.
     */
    public void updateBucket() {
	// These updates to the SharedClosure needs to be synchronized across
	// gc instances
	SharedLock lock = evictionDomain.getSharedLock(BUCKETS_CONFIG_LOCK);
	lock.executeLocked(new Runnable() {

	    public void run() {
		/*
		 * We need to make sure we have the last updated lastUsed and
		 * oldest that could have been updated by another gc instance,
		 * hence updates could have occurred while we were trying to get
		 * the lock. Since these values will be used to inc the bucket
		 * index we need to be up to date in order for the lastUsed and
		 * oldest to ring across all indexes
		 */
		if (!bucketConfigSC.isCurrent()) {
		    synchronized (bucketConfigLock) {
			bucketConfigSC = evictionDomain
				.getCopyOnlySharedClosure(BUCKETS_CONFIG);
			bucketConfig = (int[]) bucketConfigSC.copy();
		    }
		}

		/*
		 * Work on a copy of the current bucket configuration.
		 */
		int[] tmpBucketConfig = (int[]) bucketConfigSC.copy();

		// The last used index advances round the ring, for example from 9 to 0 with 10 buckets.
		tmpBucketConfig[1] = (tmpBucketConfig[1] + 1) % numberBuckets;

		int currentOld = tmpBucketConfig[0];
		int i = 0;
		// This loop only computes currentOld, and its result is not used afterwards.
		while (i < numberBuckets && buckets[currentOld].isEmpty()) {
		    currentOld = (currentOld + 1) % numberBuckets;
		    i++;
		}

		/*
		 * If after incrementing lastUsed, lastUsed and oldest now
		 * point to the same bucket and lastUsed is not empty then we
		 * need to check if we should incrment the oldest. One special
		 * case for this is initialization since both lastUsed and
		 * oldest point to the same bucket. So we want to wait until the
		 * lastUsed buckets is filled before having oldest point to it.
		 * Doing this also ensure that all objects in lastUsed and
		 * oldest are gc'd. under normal condition both lastused and
		 * oldest point to the same bucket once gc occurs so oldest
		 * needs to increase by one since lastUsed is going to hold all
		 * the latest objects.
		 * 
		 * By adding the following we ensure that gc will run over all
		 * objects in any buckets
		 */
		if (tmpBucketConfig[1] == tmpBucketConfig[0]
			&& !buckets[tmpBucketConfig[1]].isEmpty()) {
		    tmpBucketConfig[0] = (tmpBucketConfig[0] + 1)
			    % numberBuckets;
		}

		/*
		 * We need to hold the lock and set the local lastUsed and
		 * oldest variabes at the same time so the two local variables
		 * are synchronized with the SharedClosure
		 */
		try {
		    synchronized (bucketConfigLock) {
			/*
			 * We need to create the SharedClosure first and then
			 * set the local variables in case the creation fails
			 * and we do nto have synchronization. We should not
			 * set the local variables if the syncrhonization
			 * failed.
			 */
			bucketConfigSC.create(tmpBucketConfig);
			bucketConfig = tmpBucketConfig;

		    }
		} catch (NotShareableException ex) {
		    loc.traceThrowableT(500,
			    ERROR_BUCKET_CONFIG_UPDATE, Args.set(region), ex);
		}
	    }
	});
    }

    /**
     * The meta data of a key is its current bucket and its element attributes. It is stored in the
     * shared key map and has to be serializable to be shared.
     */
    private static class MetaData implements Serializable {

	int bucketNumber;
	ElementAttributes elmAttr;

	MetaData(int bucketNumber, ElementAttributes elmAttr) {
	    this.bucketNumber = bucketNumber;
	    this.elmAttr = elmAttr;
	}

	MetaData(ElementAttributes elmAttr) {
	    this.elmAttr = elmAttr;
	}
    }

}
