/*
 * Builds one AdministrativeLockingImpl on the first get() call and returns that same instance
 * afterwards; the instance sits in a static field, so every object of this factory class shares
 * it.
 */
package com.sap.vmc.locking.impl.admin;

import com.sap.vmc.locking.TechnicalLockException;
import com.sap.vmc.locking.admin.AdministrativeLocking;
import com.sap.vmc.locking.admin.AdministrativeLockingFactory;

/**
 * Implementation for {@link AdministrativeLockingFactory}.
 * See {@link AdministrativeLockingFactory#createFactory()} as well.
 */
public class AdministrativeLockingFactoryImpl extends AdministrativeLockingFactory {
	private static AdministrativeLocking lockInterface = null;

	/**
	 * {@inheritDoc}
	 */
	public synchronized AdministrativeLocking get() throws TechnicalLockException {
		// If the constructor throws, the field stays null and the next call tries again.
		if (lockInterface == null)
			lockInterface = new AdministrativeLockingImpl();
		return lockInterface;
	}

}
