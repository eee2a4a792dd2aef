package com.sap.vmc.monitoring.shared;

import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;

import java.io.Serializable;

public class SharedContextGC implements Serializable {

  private static final long serialVersionUID = -8396557441512643768L;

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
  // Statable counters.
  // These values are set from outside
  // ------------------------------------------------------------------

  /**
   * The last GC number
   */
  private MutableLong lastGCNumber = null;

  /**
   * The wall clock time elapsed between updates
   */
  private DeltaCounter wallClockTime = null;

  /**
   * The gc rate in wall clock
   */
  private FrequencyCalculator gcRate = null;

  // ------------------------------------------------------------------
  // Constructor
  // ------------------------------------------------------------------

  public SharedContextGC(String context, String name) {
    this.path = context;
    this.name = name;
  }

  // ------------------------------------------------------------------
  // Shared context interface
  // ------------------------------------------------------------------

  /**
   * Gets the data for the context or creates a new data set
   * 
   * @throws NotShareableException
   */
  public void init(long timeStampMicros) throws NotShareableException {
    if (storage == null) {
      storage = StorageManager.getInstance().getMappableSharedStorage(path, name);
    }
    boolean reset = false;
    SharedContextGC sharedContext = (SharedContextGC)storage.map();
    if (sharedContext == null) {
      reset = true;
      // Create a new data set
      createCounters();
      storage.create(this);
      // Map again so fields reference the stored instance rather than this object.
      sharedContext = (SharedContextGC)storage.map();
    }

    // Initialize the application with the values from the data set
    lastGCNumber = sharedContext.lastGCNumber;
    wallClockTime = sharedContext.wallClockTime;
    gcRate = sharedContext.gcRate;
    
    // Set the requested values
    if (reset) {
    	long gcNumber = 0;
      lastGCNumber.set(gcNumber);
      // The wall-clock counter holds timestamps, so its delta is the elapsed microseconds between
      // updates.
      wallClockTime.init(timeStampMicros);
      gcRate.startMicros(gcNumber, timeStampMicros);
    }
  }

  /**
   * Removes the shared context data from memory
   */
  public void destory() {
    // storage must be set by init first, or delete throws NullPointerException.
    lastGCNumber = null;
    wallClockTime = null;
    gcRate = null;

    storage.delete();
    storage = null;
  }

  // ------------------------------------------------------------------
  // Modify public members
  // ------------------------------------------------------------------

  public void update(long timeStampMicros, long lastGC) {
    // Order is independent: each call measures against its own previous value; a timestamp lower
    // than the last throws IllegalArgumentException.
    wallClockTime.getDelta(timeStampMicros);
    lastGCNumber.set(lastGC);
    // lastGC must not decrease except after a long wrap; a second drop throws after the single
    // warm-up rebase.
    gcRate.lapMicros(lastGC, timeStampMicros);
  }

  // ------------------------------------------------------------------
  // Public get methods
  // ------------------------------------------------------------------
  
  /**
   * Number of the last GC
   */
  public long getLastGCNumber() {
    return lastGCNumber.get();
  }

  /**
   * Wall clock time elapsed since the previous update
   */
  public long getWallClockTime() {
    return wallClockTime.getDelta();
  }

  /**
   * GC rate per minute since the previous update
   */
  public double getGCRate() {
    return gcRate.getLastValue();
  }

  // ------------------------------------------------------------------
  // Private util methods
  // ------------------------------------------------------------------

  private void createCounters() {
    lastGCNumber = new MutableLong(0);
    wallClockTime = new DeltaCounter();
    // Base of 60,000,000 us reports GCs per minute.
    gcRate = new FrequencyCalculator(60 * 1000 * 1000);
  }
}
