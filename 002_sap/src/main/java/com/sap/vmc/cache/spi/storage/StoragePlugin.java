package com.sap.vmc.cache.spi.storage;

import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.cache.spi.Pluggable;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The plug-in that holds the objects of a region and their attributes,
 * without group ("_Default") or in named groups. The int results are the
 * sizes in bytes that an operation freed or took.
 */
public interface StoragePlugin extends Pluggable {

    /**
     * @param system whether the attributes are the system attributes
     */
    public int[] put(String key, Object cachedObject, Map attributes, boolean system) throws CacheException;

    /**
     * Takes the user and system attributes as two maps in one call, unlike the boolean form.
     */
    public int[] put(String key, Object cachedObject, Map attributes, Map sysAttributes) throws CacheException;

    public int[] putAttributes(String key, Map attributes) throws CacheException;

    public Object get(String key, boolean copy);

    public Map getAttributes(String key, boolean copy);

    public Map getSystemAttributes(String key, boolean copy);

    /**
     * @return the size of the object in bytes
     */
    public int getSize(String key);

    /**
     * @return the size of the object's attributes in bytes
     */
    public int getAttributesSize(String key);

    /**
     * Like getAttributes(key, copy), but for a key of the named group.
     */
    public Map getAttributes(String group, String key, boolean copy);

    public boolean exists(String key);

    public boolean exists(String group, String key);

    public boolean isEmpty();

    public boolean isEmpty(String group);

    public Set keySet();

    public Set keySet(String group);

    public Collection values();

    public Collection values(String group);

    /**
     * Returns the bytes freed. The forms without a group act on the objects that have no group.
     */
    public int remove(String key);

    public int remove(String group, String key);

    /**
     * Returns the bytes the new group takes.
     */
    public int insertGroup(String group);

    /**
     * @param delete whether the group itself is deleted, not only its objects
     */
    public int removeGroup(String group, boolean delete);

    public int invalidate(String key);

    public int invalidate(String group, String key);

    public int evict(String key);

    public void flush() throws CacheException;

    /**
     * @return the scope of the storage, as RegionScope.toByte() gives it
     */
    public byte getScope();

    /**
     * @return the bytes the storage itself takes
     */
    public int getAdminSize();
}
