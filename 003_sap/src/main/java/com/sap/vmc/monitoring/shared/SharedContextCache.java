package com.sap.vmc.monitoring.shared;

import com.sap.vmc.cache.admin.Monitor;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.monitoring.MonitorValueException;

import java.io.Serializable;

/**
 * Stores sharable counters for cache data.
 * <p>
 * After a call of {@link #destroy()} the context data is removed from memory
 * and the object can't be used anymore.
 */public class SharedContextCache implements Serializable {

  private static final long serialVersionUID = 6137059340290244563L;

  /**
   * The path where the shared data is kept
   */
  private String path;

  /**
   * The name of the shared data target
   */
  private String name;

  /**
   * The shared data target 
   */
  private transient MappableSharedClosure storage = null;

  // ------------------------------------------------------------------
  // Statable counters. These values are set from outside
  // ------------------------------------------------------------------

    private FrequencyCalculator accessFreq = null;

    /**
     * These counters are set by init from the stored instance; before init they are null and every
     * getter or update throws NullPointerException.
     */
    private DeltaCounter accessCount = null;

    private DeltaCounter hitCount = null;

    private DeltaCounter numberSyncEvictions = null;

    private DeltaCounter sizeSyncEvictions = null;

    private DeltaCounter numberAsyncEvictions = null;

    private DeltaCounter sizeAsyncEvictions = null;

  // ------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------

  public SharedContextCache(String context, String name) {
    this.path = context;
    this.name = name;
  }

  // ------------------------------------------------------------------
  // Instance shared context interface
  // ------------------------------------------------------------------
  /**
   * Gets the data from the context or creates a new context.
   * 
   * @throws NotShareableException
   */
  public void init(Monitor monitor, long timeStampMicros)
          throws NotShareableException {
    init0(monitor, timeStampMicros);
  }

  /**
   * Releases the counters and deletes the shared data container.
   */
  public void destroy() {
    accessFreq = null;
    accessCount = null;
    hitCount = null;
    numberSyncEvictions = null;
    sizeSyncEvictions = null;
    numberAsyncEvictions = null;
    sizeAsyncEvictions = null;

    // Throws NullPointerException if init never ran, since storage is only assigned there.
    storage.delete();
    storage = null;
  }

  // ------------------------------------------------------------------
  // Modify public members
  // ------------------------------------------------------------------

  public void updateStatistics(Monitor cf, long timeStampMicros) {
  	// Must run with the same total-gets value as accessCount so the rate and delta describe the
  	// same interval.
  	accessFreq.lapMicros(cf.getTotalNumberOfGets(), timeStampMicros);
    accessCount.getDelta(cf.getTotalNumberOfGets());
    hitCount.getDelta(cf.getSuccessfulNumberOfGets());

    numberSyncEvictions.getDelta(cf.getNumberOfOnPutEvictions());
    sizeSyncEvictions.getDelta(cf.getSizeOfOnPutEvictions());

    numberAsyncEvictions.getDelta(cf.getNumberOfBackgroundEvictions());
    sizeAsyncEvictions.getDelta(cf.getSizeOfBackgroundEvictions());
  }

  // ------------------------------------------------------------------
  // Public get methods
  // ------------------------------------------------------------------

  /**
   * Access Frequency
   */
  public double getAccessFrequency() {
    return accessFreq.getLastValue();
  }

  /**
   * Access count since the last update
   */
  public long getAccessDelta() {
    return accessCount.getDelta();
  }

  /**
   * Successful access count since the last update
   */
  public long getHitDeta() {
    return hitCount.getDelta();
  }

  /**
   * Hit rate
   */
  public double getHitRate() throws MonitorValueException {
    // Uses the deltas from the last update, so the rate covers only that interval.
    long accessDelta = accessCount.getDelta();

    // An access count of zero indicates 100% hit rate
    double result;
    // With no accesses there is nothing to miss, so the rate counts as full.
    if (accessDelta == 0) {
      result = 1.0;
    } else {
      result = ((double)hitCount.getDelta() / (double)accessDelta);
    }

    // A hit delta larger than the access delta, or a negative one, yields a rate outside 0..1 and
    // is reported instead of returned.
    if ((result < 0.0) || (result > 1.0)) {
      throw new MonitorValueException(
          null,
          8,
          new String[] {Double.toString(result)},
          "Relative hitrate &1 is wrong.");
    }
    return result;
  }

  /**
   * Number of synchronous evictions
   */
  public long getNumberSyncEvictionsDelta() {
    return numberSyncEvictions.getDelta();
  }

  /**
   * Size of synchronous evictions
   */
  public long getSizeSyncEvictionsDelta() {
    return sizeSyncEvictions.getDelta();
  }

  /**
   * Number of asynchronous evictions
   */
  public long getNumberAsyncEvictionsDelta() {
    return numberAsyncEvictions.getDelta();
  }

  /**
   * Size of asynchronous evictions
   */
  public long getSizeAsyncEvictionsDelta() {
    return sizeAsyncEvictions.getDelta();
  }

  // ------------------------------------------------------------------
  // Private util methods
  // ------------------------------------------------------------------

  private void init0(Monitor monitor, long timeStampMicros)
          throws NotShareableException {
    if (storage == null) {
      storage = StorageManager.getInstance().getMappableSharedStorage(path, name);
    }
    // If another instance already created the container, its counters are adopted rather than this
    // object's.
    SharedContextCache sharedContext = (SharedContextCache)storage.map();
    if (sharedContext == null) {
      createCounters();
      // Counters must exist before create stores this object, because the stored copy carries
      // them.
      storage.create(this);
      sharedContext = (SharedContextCache)storage.map();
    }

    // Fields now point at the counters of the mapped instance, so updates go to the stored data.
    accessFreq = sharedContext.accessFreq;
    accessCount = sharedContext.accessCount;
    hitCount = sharedContext.hitCount;
    
    numberSyncEvictions = sharedContext.numberSyncEvictions;
    sizeSyncEvictions = sharedContext.sizeSyncEvictions;

    numberAsyncEvictions = sharedContext.numberAsyncEvictions;
    sizeAsyncEvictions = sharedContext.sizeAsyncEvictions;

    long accessCount = 0;
    long hitCount = 0;
    long numberSyncEvictions = 0;
    long sizeSyncEvictions = 0;
    long numberAsyncEvictions = 0;
    long sizeAsyncEvictions = 0;

    // A null monitor starts all counters at zero.
    if (monitor != null) {
      accessCount = monitor.getTotalNumberOfGets();
      hitCount = monitor.getSuccessfulNumberOfGets();
      numberSyncEvictions = monitor.getNumberOfOnPutEvictions();
      sizeSyncEvictions = monitor.getSizeOfOnPutEvictions();
      numberAsyncEvictions = monitor.getNumberOfBackgroundEvictions();
      sizeAsyncEvictions = monitor.getSizeOfBackgroundEvictions();
    }
    
    // Unlike the GC context, counters are restarted on every init, even when the container already
    // existed.
    accessFreq.startMicros(accessCount, timeStampMicros);
    this.accessCount.init(accessCount);
    this.hitCount.init(hitCount);
    this.numberSyncEvictions.init(numberSyncEvictions);
    this.sizeSyncEvictions.init(sizeSyncEvictions);
    this.numberAsyncEvictions.init(numberAsyncEvictions);
    this.sizeAsyncEvictions.init(sizeAsyncEvictions);
  }

  private void createCounters() {
  	// Base of 60,000,000 us gives accesses per minute.
  	accessFreq = new FrequencyCalculator(60 * 1000 * 1000);
    accessCount = new DeltaCounter();

    hitCount = new DeltaCounter();

    numberSyncEvictions = new DeltaCounter();

    sizeSyncEvictions = new DeltaCounter();

    numberAsyncEvictions = new DeltaCounter();

    sizeAsyncEvictions = new DeltaCounter();
  }
}
