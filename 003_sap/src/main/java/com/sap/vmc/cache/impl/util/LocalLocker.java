package com.sap.vmc.cache.impl.util;

import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.util.collection.WeakDataHashMap;

import java.util.Map;

/**
 * This class extends LockerHook and allows the same lock to be accessed in the
 * same VM.
 * <p>
 * An internal table is used for associating locks with names.
 */
public class LocalLocker extends LockerHook
{
	// A table of locks by full name, will include only the distinct instances
	private static Map lockTable = new WeakDataHashMap();

	/**
	 * Gets a LockerHook defined by a domain and lock name.
	 * <p>
	 * 
	 * @param domain
	 *            A non-null sharing domain
	 * @param name
	 *            A non-null lock name
	 * @return A non-null LockerHook of type LocalLocker
	 */
	public static synchronized LockerHook getLockerHook(SharingDomain domain,
			String name)
	{
		if (domain == null)
		{
			throw new NullPointerException(
					"The \"domain\" parameter is null");
		}
		if (name == null)
		{
			throw new NullPointerException("The \"name\" parameter is null");
		}

		// Example: domain full name "d" and lock name "x" give the key "d/x", so equal names in
		// different domains map to different lockers.
		String fullName = domain.getFullName() + "/" + name;

		// Try to get the lock impl
		LockerHook lockImpl = (LockerHook) lockTable.get(fullName);

		// Create a new instance if necessary
		if (lockImpl == null)
		{
			// The lookup and insert run inside this static synchronized method, so two threads
			// asking for the same full name get the same instance.
			lockImpl = new LocalLocker();
			// Note that the table contains a weak reference to the result
			lockTable.put(fullName, lockImpl);
		}
		return lockImpl;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.vmc.cache.impl.util.LockerHook#executeLocked(java.lang.Runnable)
	 */
	@Override
	public void executeLocked(Runnable runnable)
	{
		if (runnable == null)
		{
			throw new NullPointerException("The runnable parameter is null");
		}

		// Only callers holding the same LocalLocker instance exclude each other, so a lock is
		// shared only inside this VM.
		synchronized (this)
		{
			runnable.run();
		}
	}

}
