package com.sap.vmc.monitoring.shared;

import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharingDomain;

/**
 * Manages the actual storage within shared and mappable closures.
 */
public class StorageManager {

  /**
   * Singleton instance
   */
  private static StorageManager singleton = null;
  
  /**
   * This closure holds the single SharedContext under /vmc/monitoring/shared with sub-context
   * "Data"; it is set in init().
   */
  private MappableSharedClosure sharedContextClosure = null;
  
  /**
   * One buffer is reused for every name, so each caller must read its contents before the next
   * name is built.
   */
  private StringBuffer nameBuffer = new StringBuffer(256);
  
  /**
   * Get the Singleton instance.
   * @return The Singleton instance
   */
  public static StorageManager getInstance() {
    if (singleton == null) {
      // The field is assigned before init() runs, because init() calls getInstance() again. With
      // the field still null, that call would recurse without end.
      singleton = new StorageManager();
      singleton.init();
    }
    return singleton;
  }

  /**
   * Returns the mappable shared storage for the given names 
   * Name structure: /vmc/monitoring/[context]/[subContext]
   * @param context Context part of name
   * @param subContext Subcontext part of name
   * @return The mappable shared storage for the given names
   */
  public synchronized MappableSharedClosure getMappableSharedStorage(String context, String subContext) {
    resetNameBuffer().append("/vmc/monitoring").append('/').append(context);
    // substring(0) takes the name out as a String before the shared buffer is reused for the next
    // name.
    return SharingDomain.getSharingDomainByFullName(nameBuffer.substring(0)).
                              getMappableSharedClosure(subContext);
  }
  
  /**
   * Returns the mappable shared storage for the given names 
   * Name structure: /vmc/monitoring/[context]/[vmIndex]/[subContext]
   * @param context Context part of name
   * @param subContext Subcontext part of name
   * @param vmIndex Vm part of name
   * @return The mappable shared storage for the given names
   */
  public synchronized MappableSharedClosure getMappableSharedStorage(String context, String subContext, int vmIndex) {
    resetNameBuffer().append("/vmc/monitoring").append('/').append(context).append('/').append(vmIndex);
    return SharingDomain.getSharingDomainByFullName(nameBuffer.substring(0)).
                              getMappableSharedClosure(subContext);
  }
  
  /**
   * Get a rate calculator for the specified monitor context and key
   * 
   * @param context Monitor context - part of rate calculator name
   * @param subContext Sub-Context - e.g. vm name - part of rate calculator name
   * @param timeBase Time base for rate calculation - is only 
   * considered if a new calculator is regarded, therefore this
   * parameter doesn’t matter if you want (or have) to access
   * already existing rate calculators.
   * @param count Start with current counter
   * @param reset Reset existing calculator controlled.
   * @return The rate calculator or null, if it could not be found
   * 
   */
  public FrequencyCalculator getSharedRateCalculator(
                                   String context, String subContext, long timeBase, long count, boolean reset)
            throws NotShareableException {
    // The current time is converted from milliseconds to microseconds to match the time stamp
    // parameter.
    return getSharedRateCalculator(context, subContext, timeBase, count, System.currentTimeMillis() * 1000, reset);
  }
  
  /**
   * Get a rate calculator for the specified monitor context and key
   * 
   * @param context Monitor context - part of rate calculator name
   * @param subContext Sub-Context - e.g. vm name - part of rate calculator name
   * @param timeBase Time base for rate calculation - is only 
   * considered if a new calculator is regarded, therefore this
   * parameter doesn’t matter if you want (or have) to access
   * already existing rate calculators.
   * @param count Start with current counter
   * @param timeStampMicros Start with current time
   * @param reset Reset existing calculator controlled.
   * @return The rate calculator or null, if it could not be found
   * 
   */
  public FrequencyCalculator getSharedRateCalculator(
                                   String context, String subContext, long timeBase, long count, long timeStampMicros, boolean reset)
            throws NotShareableException {
    MappableSharedClosure rateContext = getMappableSharedStorage(context,subContext);
    // A null result means no calculator is stored yet under this name.
    FrequencyCalculator rateMonitor = (FrequencyCalculator)rateContext.map();
    if (reset && (rateMonitor != null)){
      rateMonitor = null;
      // The stored calculator is deleted and the closure is fetched again, so the block below
      // creates a fresh calculator with the new timeBase and start values.
      rateContext.delete();
      rateContext = getMappableSharedStorage(context,subContext);
    }

    if (rateMonitor == null){
      rateMonitor = new FrequencyCalculator();
      // timeBase and the start values take effect only here, when a calculator is created. An
      // existing calculator keeps its own settings unless reset is true.
      rateMonitor.setTimeBase(timeBase);
      rateMonitor.startMicros(count, timeStampMicros);
      rateContext.create(rateMonitor);
      // The mapped instance is returned, not the local object that was passed to create.
      rateMonitor = (FrequencyCalculator)rateContext.map();
    }
    return rateMonitor;
  }

  /**
   * Maps the shared monitor context from the shared storage.
   * If it is not stored currently, a new instance will be stored and mapped.
   * @return A new or existing instance of the monitor context
   * @throws NotShareableException if a new instance of the monitor context
   *         could not be stored to mapped closure
   */
  public SharedContext mapSharedMonitorContext() throws NotShareableException {
    // A closure that is no longer current is unpinned before it is mapped, so the map reads the
    // latest stored version.
    if (!sharedContextClosure.isCurrent()) {
      sharedContextClosure.unpin();
    }
    SharedContext sharedContext = (SharedContext)sharedContextClosure.map();
    if (sharedContext == null) {
      // When nothing is stored yet, an empty SharedContext is created and then mapped, so callers
      // never get null.
      sharedContextClosure.create(new SharedContext());
      sharedContext = (SharedContext)sharedContextClosure.map();
    }
    return sharedContext;
  }
      
  /**
   * Copies the shared monitor context from the shared storage.
   * If it is not stored currently, a new instance will be stored and copied.
   * @return A new or existing copy of the monitor context
   * @throws NotShareableException if a new instance of the monitor context
   *         could not be stored to mapped closure
   */
  public SharedContext copySharedMonitorContext() throws NotShareableException {
    if (!sharedContextClosure.isCurrent()) {
      sharedContextClosure.unpin();
    }
    // copy() returns a separate object, so changes to it reach shared storage only through
    // updateSharedMonitorContext.
    SharedContext sharedContextCopy = (SharedContext)sharedContextClosure.copy();
    if (sharedContextCopy == null) {
      sharedContextClosure.create(new SharedContext());
      sharedContextCopy = (SharedContext)sharedContextClosure.copy();
    }
    return sharedContextCopy;
  }
  
  /**
   * Stores the passed monitor context to the shared storage.
   * @param sharedContext the monitor context which should be stored
   * @throws NotShareableException if the monitor context
   *         could not be stored to mapped closure
   */
  public void updateSharedMonitorContext(SharedContext sharedContext) 
      throws NotShareableException {
    // create() is used to store the passed context in the shared storage, including when a context
    // is already stored there.
    sharedContextClosure.create(sharedContext);
  }
  
  private void init() {
    sharedContextClosure = StorageManager.getInstance().getMappableSharedStorage("shared","Data");
  }
  
  private StringBuffer resetNameBuffer() {
    // This clears the shared buffer in place instead of allocating a new one; the returned buffer
    // is the same nameBuffer field.
    nameBuffer.setLength(0);
    return nameBuffer;
  }
}
