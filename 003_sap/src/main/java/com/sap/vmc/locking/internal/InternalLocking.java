package com.sap.vmc.locking.internal;

import com.sap.vmc.locking.LockException;
import com.sap.vmc.locking.TechnicalLockException;

/**
 * Locking for the runtime's own components: locks of one registered namespace, owned by the
 * current owner (cf. {@link InternalLockingFactory}).
 */
public interface InternalLocking {

    public void lock(String name, String argument, char mode)
        throws LockException, TechnicalLockException;

    /**
     * @param timeout milliseconds to wait for a lock held by another owner
     */
    public void lock(String name, String argument, char mode, int timeout)
        throws LockException, TechnicalLockException;

    public void lock(String[] name, String[] argument, char[] mode)
        throws LockException, TechnicalLockException;

    public void lock(String[] name, String[] argument, char[] mode, int timeout)
        throws LockException, TechnicalLockException;

    public void unlock(String name, String argument, char mode) throws TechnicalLockException;

    public void unlock(String name, String argument, char mode, boolean asynchronous)
        throws TechnicalLockException;

    public void unlock(String[] name, String[] argument, char[] mode) throws TechnicalLockException;

    public void unlock(String[] name, String[] argument, char[] mode, boolean asynchronous)
        throws TechnicalLockException;

    public void unlockAll() throws TechnicalLockException;

    public void unlockAll(boolean asynchronous) throws TechnicalLockException;

    public String getCurrentOwner();

    public String getNamespace();
}
