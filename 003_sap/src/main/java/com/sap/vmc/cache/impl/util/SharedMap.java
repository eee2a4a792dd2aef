package com.sap.vmc.cache.impl.util;

import com.sap.vmc.core.sharing.NotShareableException;

import java.util.Set;

/**
 * A map whose entries are kept in shared closures, so that all VMs see the same content
 * (cf. {@link SharedHashMap}).
 */
public interface SharedMap
{
	public Object get(Object key);

	/**
	 * The only method that declares NotShareableException: the value must be storable in a shared
	 * closure.
	 */
	public Object put(Object key, Object value) throws NotShareableException;

	public Object remove(Object key);

	public boolean containsKey(Object key);

	public Set keySet();

	public int size();

	public boolean isEmpty();

	public void clear();
}
