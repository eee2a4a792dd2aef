package com.sap.vmc.cache.impl.util;

import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

/**
 * This class extends LockerHook and executes code under a shared lock obtained
 * from a sharing domain.
 */
public class InstanceLocker extends LockerHook
{
	private SharedLock lock;

	/**
	 * Each call builds a new instance; instances created with the same domain and name get their
	 * lock from the domain under the same name.
	 */
	private InstanceLocker(SharingDomain domain, String name)
	{
		if (domain == null)
		{
			throw new NullPointerException("The parameter \"domain\" is null");
		}
		if (name == null)
		{
			throw new NullPointerException("The parameter \"name\" is null");
		}

		this.lock = domain.getSharedLock(name);
	}

	/**
	 * Both arguments must be non-null, otherwise a NullPointerException is thrown.
	 */
	public static LockerHook getLockerHook(SharingDomain domain, String name)
	{
		return new InstanceLocker(domain, name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.vmc.cache.impl.util.LockerHook#executeLocked(java.lang.Runnable)
	 */
	@Override
	public void executeLocked(Runnable runnable)
	{
		this.lock.executeLocked(runnable);
	}
}
