package com.sap.vmc.cache.impl.util;

import com.sap.vmc.cache.exception.CacheException;
import com.sap.vmc.core.sharing.SharingDomain;

/**
 * Executes code under a lock given by a sharing domain and a name: a shared lock
 * ({@link InstanceLocker}) for data that other VMs see, a lock of this VM
 * ({@link LocalLocker}) for data that is local to it.
 */
public abstract class LockerHook
{
	/**
	 * Runs the runnable while the lock is held.
	 */
	public abstract void executeLocked(Runnable runnable);

	/**
	 * Code that may throw a CacheException, run by executeLockedWithException.
	 */
	public abstract static class RunnableWithException
	{
		public abstract Object run(Object args[]) throws CacheException;
	}

	public static LockerHook getLockerHook(SharingDomain domain, String name, boolean local)
	{
		// local true picks the lock of this VM, false the shared lock.
		return local ? LocalLocker.getLockerHook(domain, name) : InstanceLocker.getLockerHook(domain, name);
	}

	public static void executeLocked(SharingDomain domain, String name, boolean local, Runnable runnable)
	{
		getLockerHook(domain, name, local).executeLocked(runnable);
	}

	/**
	 * Runs the code under the lock and returns its result; a CacheException it throws is thrown
	 * again after the lock is released.
	 */
	public static Object executeLockedWithException(SharingDomain domain, String name, boolean local,
			final RunnableWithException runnable) throws CacheException
	{
		// One-element arrays, because the anonymous Runnable can only use final locals; they carry
		// the result and the exception out of it.
		final Object[] result = new Object[1];
		final CacheException[] error = new CacheException[1];
		getLockerHook(domain, name, local).executeLocked(new Runnable() {
			public void run()
			{
				try
				{
					// The runnable always gets null as its arguments.
					result[0] = runnable.run(null);
				}
				catch (CacheException ex)
				{
					// Caught inside because Runnable.run cannot throw a checked exception;
					// unchecked ones pass through executeLocked as they are.
					error[0] = ex;
				}
			}
		});
		if (error[0] != null)
		{
			throw error[0];
		}
		return result[0];
	}
}
