/*
 * Keeps one cache-wide byte count in a shared closure of the "vmc/cache" sharing domain, so all
 * users of that domain share one value. When the count grows too large, it evicts from the
 * lowest-priority non-empty region. The constructor derives an upper limit from the shared pool
 * and two thresholds from that limit; each check then refreshes them from the VM's maximum cache
 * size. Callers report growth through increment and then call checkEviction, which compares the
 * size to a threshold and, under a second shared lock, evicts region by region until the size
 * falls below the start-of-eviction limit.
 */
package com.sap.vmc.cache.impl.spi;

import com.sap.vmc.application.Activation;
import com.sap.vmc.application.admin.AppManager;
import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.cache.admin.CacheAdmin;
import com.sap.vmc.cache.admin.CacheAdminFactory;
import com.sap.vmc.cache.admin.CacheRegionAdmin;
import com.sap.vmc.cache.spi.policy.GlobalEvictionPolicyIF;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

import java.util.Enumeration;
import java.util.Iterator;

import sun.misc.CVM;

/**
 * Implements a global eviction strategy by providing methods to check the
 * overall Cache size and evict objects from the regions with the lowest
 * priority.
 */
public class GlobalPriorityEvictionPolicy implements GlobalEvictionPolicy,
                                                  GlobalEvictionPolicyIF {

  private static final Location LOCATION = Location
      .getLocation(GlobalPriorityEvictionPolicy.class);

  /**
   * Default share of the shared pool for the upper limit, used when vmc.cachesize is absent or
   * cannot be parsed.
   */
  private static final float upperLimitPerCentage = 0.35f;

  /**
   * Critical and start-of-eviction thresholds are these fractions of the upper limit; blocking
   * checks trigger at the critical one, and eviction always runs down to the lower one.
   */
  private static final float criticalLimitPerCentage = 0.95f;

  private static final float startOfEvictionLimitPerCentage = 0.90f;

  private static final SharingDomain domain = SharingDomain.getRootSharingDomain().getSharingDomain("vmc").getSharingDomain("cache");
  
  private static final String SC_NAME = "Size";
  
  private static final String SIZE_LOCK_NAME = "SizeLock";
  
  private static final String CONF_LOCK_NAME = "ConfLock";
  
  /**
   * Only engine types 1 and 2 get an AppManager; on any other type it is null and
   * getRegionForEviction finds no region.
   */
  private static final AppManager appManager = (SystemInfo.getEngineType() == 1
      || SystemInfo.getEngineType() == 2) ? 
      AppManagerFactory.getInstance() : null;
  
  /**
   * Read once at construction; only the initial upper limit depends on it.
   */
  private final long sharedPoolSize;

  private long upperLimit; // get this initially and update it on each check
                           // eviction (if modified)

  private long criticalLimit;

  private long startOfEvictionLimit;

  /**
   * Mapped view of the shared counter; it is written only under the size lock but read without it.
   */
  private MutableLong size;
  
  private final MappableSharedClosure sizeSc;
  
  /**
   * Guards creation of the counter and every increment.
   */
  private final SharedLock lock;
  
  /**
   * Held around each eviction run, so concurrent checks evict one after another rather than
   * together.
   */
  private final SharedLock globalConfLock;
  
  /**
   * Refreshed by the check methods and read by performEviction to decide whether to trace.
   */
  private boolean beDebug = false;
  
  public GlobalPriorityEvictionPolicy() {
    super();
    
    // get available memory
    VmMemoryInfo memoryInfo = VmInfo.getMemoryInfo();
    sharedPoolSize = memoryInfo.getSharedPoolSize();
    
    // get upper limit for Cache
    String cacheSizeStr = System.getProperty("vmc.cachesize");
    // The property is a percentage, either integer or decimal: "50" gives 0.5, and "12.5", which
    // Integer.parseInt rejects, gives 0.125 via Float.parseFloat.
    float perCentage = 0;
    if (cacheSizeStr == null) {
      perCentage = upperLimitPerCentage;
    } else {
      try {
        perCentage = Integer.parseInt(cacheSizeStr) / 100f;
      } catch (NumberFormatException e) {
        // try float number
        try {
          perCentage = Float.parseFloat(cacheSizeStr) / 100f;
        } catch (NumberFormatException e2) {
          LOCATION.warningT("Illegal float number format for property vmc.cachesize: {0}. Using default {1}%", Args.set(cacheSizeStr, 35.0));
          perCentage = upperLimitPerCentage;
        }
      }
    }
    // Example: a shared pool of 1,000,000 bytes at 35% gives an upper limit of 350,000, a critical
    // limit of 332,500 and a start-of-eviction limit of 315,000.
    upperLimit = (long) (sharedPoolSize * perCentage);
    criticalLimit = (long) (upperLimit * criticalLimitPerCentage);
    startOfEvictionLimit = (long) (upperLimit * startOfEvictionLimitPerCentage);
    
    // create shared object to keep track of the overall size
        sizeSc = domain.getMappableSharedClosure(SC_NAME);
        lock = domain.getSharedLock(SIZE_LOCK_NAME);
        globalConfLock = domain.getSharedLock(CONF_LOCK_NAME);
        lock.executeLocked(new Runnable() {
          public void run() {
            // Under the size lock, the first constructor to find no counter creates it; later ones
            // just map the existing one.
            size = (MutableLong) sizeSc.map();
            if (size != null) {
              return;
            }
            // mutable long does not exist, need to create  
            size = new MutableLong(0);
            try {
              // After creation the counter starts at the closure's own size, so the storage
              // holding the count is itself counted.
              sizeSc.create(size);
              size = (MutableLong)sizeSc.map();
              size.set(sizeSc.getSize());
            } catch (NotShareableException e) {
              LOCATION.traceThrowableT(500, "The overall size shared closure is not shareable.", e);
            }
          }
        });
        
        // If still null, some error happend, otherwise map it.
        size = (MutableLong) sizeSc.map();
  }

  /**
   * Adds the delta under the size lock and pushes the new total to the VM; any sign is accepted,
   * and no eviction check is made here.
   */
  public void increment(final long incrSize) {
    
    lock.executeLocked(new Runnable() {
      public void run() {
        long newCache = size.get() + incrSize;
        size.set(newCache);
        CVM.setCurrentCacheSize(newCache);
      }
    });    
  }
  
  /**
   * Blocking check: refreshes the limits, then evicts only when the size has reached the critical
   * limit.
   */
  public void checkEviction() {
    // Evict criticalLimitPerCentage
    getCurrentCacheLimit();
    checkEviction(criticalLimit);
  }
  
  /**
   * A foreground call (background false) first runs the critical check; in either case the
   * start-of-eviction check follows, so a foreground call may evaluate twice.
   */
  public void checkEviction(boolean background) {
    if (!background) {
      checkEviction();
    }
    // Evict startOfEvictionLimitPerCentage
    beDebug = LOCATION.beDebug();
    if (beDebug) {
      LOCATION.debugT("Checking overall cache size.");
    }
    getCurrentCacheLimit();
    checkEviction(startOfEvictionLimit);
    if (beDebug) {
      LOCATION.debugT("Finished checking overall cache size.");
    }
  }
  
  /**
   * Unlocked read of the shared counter.
   */
  public long getCurrentCacheSize() {
    return size.get();
  }

  /**
   * Each limit getter refreshes from the VM first, so the value returned reflects the current
   * maximum cache size.
   */
  public long getUpperCacheLimit() {
    getCurrentCacheLimit();
    return upperLimit;
  }

  public long getCriticalCacheLimit() {
    getCurrentCacheLimit();    
    return criticalLimit;
  }

  public long getStartOfEvictionCacheLimit() {
    getCurrentCacheLimit();
    return startOfEvictionLimit;
  }
  
  /**
   * Loops until the shared size drops below the start-of-eviction limit. Each pass picks the
   * lowest-priority non-empty region and evicts from it until evict returns false or the size is
   * low enough. It stops early when no region is found, for example when appManager is null.
   */
  private void performEviction() {
    String regName = null;
    while ( size.get() >= startOfEvictionLimit) {
      CacheRegionAdmin region = getRegionForEviction();
      if (region == null) {
        return;
      }
      if (beDebug) {
        regName = region.getRegionMetaData().extName;
        LOCATION.debugT("Checking region {0} ...", Args.set(regName));
      }
      int nrObj = 0;
      while (region.evict() && size.get() >= startOfEvictionLimit) {
        nrObj++;
      }
      if (beDebug) {
        LOCATION.debugT("{0} Objects evicted in {1}...", Args.set(nrObj, regName));
      }
    }
  }
  
  /**
   * Adopts the VM's maximum cache size as the upper limit whenever it differs from the stored one,
   * and recomputes both thresholds, so the value derived from vmc.cachesize lasts only until the
   * first check. Example: a maximum of 2,000,000 gives 1,900,000 and 1,800,000.
   */
  private void getCurrentCacheLimit() {
    long maxSize = CVM.getMaxCacheSize();
    if (maxSize != upperLimit) {
      // max size changed, use new values
      upperLimit = maxSize;
      criticalLimit = (long) (upperLimit * criticalLimitPerCentage);
      startOfEvictionLimit = (long) (upperLimit * startOfEvictionLimitPerCentage);
    }
  }

  /**
   * Makes a quick unlocked test first, then rechecks the size under the conf lock, so a caller
   * that waited behind another eviction does nothing if that run already brought the size down.
   * Whatever the limit, eviction continues down to the start-of-eviction limit.
   */
  private void checkEviction(final long limit) {
    final long currentSize = size.get();
    if (currentSize >= limit) {
      // limit reached, evict down to the start of eviction limit
      beDebug = LOCATION.beDebug();
      if (beDebug) {
        LOCATION.debugT("Start overall eviction.");
      }
      globalConfLock.executeLocked(new Runnable() {
        public void run() {
          if (size.get() >= limit) {
            // only do it if size still above eviction level.
            performEviction();
          }
        }
      });
      if (beDebug) {
        LOCATION.debugT("Finish overall eviction.");
      }
    }
  }
  
  /**
   * Scans the regions of every activation from enumActivations(true) and returns the non-empty one
   * with the smallest priority; ties keep the first found. Example: priorities 5, 3, 3 yield the
   * first region with 3. Returns null when appManager is null or every region is empty.
   */
  private CacheRegionAdmin getRegionForEviction() {
    CacheRegionAdmin retValue = null;
    long priority = -1;
    if (appManager == null) {
      return retValue;
    }
    for (Enumeration e = appManager.enumActivations(true); e.hasMoreElements();) {
      Activation activation = (Activation) e.nextElement();
      CacheAdmin cacheAdmin = CacheAdminFactory.createFactory().get(
          activation.getId());
      for (Iterator it = cacheAdmin.iterateRegions(true); it.hasNext();) {
        CacheRegionAdmin next = (CacheRegionAdmin) it.next();
        if (!next.isEmpty()) {
          if (retValue == null) {
            retValue = next;
            priority = next.getPriority();
          } else {
            long nextPriority = next.getPriority();
            if (nextPriority < priority) {
              priority = nextPriority;
              retValue = next;
            }
          }
        }
      }
    }
    return retValue;
  }  

}
