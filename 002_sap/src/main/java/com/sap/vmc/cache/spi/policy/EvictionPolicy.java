package com.sap.vmc.cache.spi.policy;

import com.sap.vmc.cache.core.ElementAttributes;
import com.sap.vmc.cache.core.ElementConfiguration;
import com.sap.vmc.cache.spi.Pluggable;

/**
 * Provides the interface for an EvictionPolicy plug-in.
 */
public interface EvictionPolicy 
       extends Pluggable 
{
  /**
   * Inform the plug-in that an item of _size_ to _region_ has been put in the cache.
   * @param _region      The region name this has to put to.
   * @param _key         The key of the item to be put.
   * @param _size        The size in bytes of the item.
   * @param _priority    The priority of the item to be replaced.
   * @param _config      The corresponding item configuration
   * @return             The size in bytes this cache utility entry requires. If -1 is returned, the request for adding new size cannot be satisfied.
   */
  public long onPut(String _region, String _key, int _size, int _priority, ElementConfiguration _config);

  /**
   * Inform the plug-in item has been accessed, read or updated.
   * @param _key    The key of the item to be used.
   * @return        True, if region of item was found up to now and the token could be updated, otherwise False.
   */
  public boolean onAccess(String _key);
  
  /**
   * Inform the plug-in that an item has been removed by key.
   * @param _key      The key of the element in the region to be removed.
   * @return          The size in bytes that additionally can be used, if an item was found, otherwise 0.
   */
  public long onRemove(String _key);

  /**
   * Inform the plug-in that an item has been invalidated.
   * @param _key      The key of the element in the region to be invalidated.
   * @return          The size in bytes that additionally can be used, if an item was found, otherwise 0.
   */
  public long onInvalidate(String _key);

  /**
   * Returns the number of items within this region.
   * @return The number of items within this region.
   */
  public int  getCount();

  /**
   * Returns the size in bytes consumed up to now by items of this region.
   * @return The size in bytes consumed up to now by items of this region.
   */
  public long getSize();

  /**
   * Choose an item to be replaced.
   * @return The key of the item to be replaced.
   */
  public String choose();

  /**
   * Can be called to check the region for an item with the unique cache key.
   * @param _key       The unique cache key of the region item.
   * @return           True, if an item with the corresponding key is known by the eviction policy, otherwise False.
   */
  public boolean exists(String _key);

  /**
  * Can be called by the cache to retrieve the cache attributes of an item.
  * @param _key       The unique cache key of the region item.
  * @return           The cache attributes of the item, if a corresponding item was found, otherwise null.
  */
  public ElementAttributes getElementAttributes(String _key);


  /**
   * Returns the timestamp of last usage of any item in this region or of this particular object.
   * @return The timestamp of last usage of any item in the region.
   */
  public long getLastUsedTime();

}
