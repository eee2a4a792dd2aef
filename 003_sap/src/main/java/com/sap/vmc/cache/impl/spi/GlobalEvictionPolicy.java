/*
 * Contract for a cache-wide size counter and eviction check, with accessors for the current size
 * and its three limits.
 */
package com.sap.vmc.cache.impl.spi;

public interface GlobalEvictionPolicy {
  
  
  public void increment(long incrSize);
  
  
  public void checkEviction();
  
  
  public void checkEviction(boolean background);
  
  
  public long getCurrentCacheSize();
  
  
  public long getUpperCacheLimit();
  
  
  public long getCriticalCacheLimit();
  
  
  public long getStartOfEvictionCacheLimit();
  
}
