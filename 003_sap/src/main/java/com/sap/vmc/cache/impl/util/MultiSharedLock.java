package com.sap.vmc.cache.impl.util;

import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

import java.util.Set;
import java.util.TreeSet;

/**
 * Several shared locks of one sharing domain taken together. They are always taken in the
 * order of their names, so two callers with overlapping sets cannot deadlock.
 */
public class MultiSharedLock
{
	private final SharedLock[] locks;

	private MultiSharedLock(SharingDomain domain, Set lockNames)
	{
		// The TreeSet sorts the names in String order and drops duplicates, so each lock is taken
		// once; a name that is not a String fails here or at the cast.
		Object[] names = new TreeSet(lockNames).toArray();
		this.locks = new SharedLock[names.length];
		for (int i = 0; i < names.length; i++)
		{
			this.locks[i] = domain.getSharedLock((String) names[i]);
		}
	}

	/**
	 * @param domain the sharing domain of the locks
	 * @param lockNames the names (String) of the locks
	 */
	public static MultiSharedLock get(SharingDomain domain, Set lockNames)
	{
		return new MultiSharedLock(domain, lockNames);
	}

	/**
	 * Runs the runnable while all locks are held.
	 */
	public void executeLocked(Runnable runnable)
	{
		executeLocked(0, runnable);
	}

	private void executeLocked(final int index, final Runnable runnable)
	{
		// Each lock's runnable takes the next one, the innermost runs the task, and the locks are
		// released in reverse order; an empty set runs the task with no lock.
		if (index == locks.length)
		{
			runnable.run();
			return;
		}
		locks[index].executeLocked(new Runnable()
		{
			public void run()
			{
				executeLocked(index + 1, runnable);
			}
		});
	}
}
