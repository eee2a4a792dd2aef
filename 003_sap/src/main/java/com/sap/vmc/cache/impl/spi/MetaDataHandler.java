/*
 * Interface through which HeuristicLruEvictionPolicy forwards each per-key callback, its counts
 * and sizes, and its choice of eviction candidate to a store bound to a sharing domain.
 */
package com.sap.vmc.cache.impl.spi;

import com.sap.vmc.cache.core.ElementAttributes;
import com.sap.vmc.cache.core.ElementConfiguration;

import java.util.Set;

public interface MetaDataHandler {
  
  public long put (String key, String name, int size, int attrSize, ElementConfiguration elmConf);
  
  public long removeKey (String key);
  
  public boolean update (String key);
  
  public long invalidate (String key);

  public ElementAttributes getElementAttributes (String key);
  
  public void delete();
  
  public int getCount();
  
  public long getSize();
  
  public String chooseLru();
  
  public int getLruBucketNumber(String key);

  public boolean exists(String key);
  
  public long getLastUsedTime();

  public Set update (final Set oldElements);
}
