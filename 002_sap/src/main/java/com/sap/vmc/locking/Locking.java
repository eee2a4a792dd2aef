package com.sap.vmc.locking;

/**
 * The locks of one namespace, owned by the current session (or thread, if
 * there is no session). The mode is one of LockingConstants.
 */
public interface Locking {

    /**
     * LockException means another owner holds a colliding lock.
     */
    public void lock(String name, String argument, char mode) throws LockException, TechnicalLockException;

    /**
     * @param timeout how long to wait for a colliding lock, in milliseconds
     */
    public void lock(String name, String argument, char mode, int timeout)
            throws LockException, TechnicalLockException;

    /**
     * The arrays run in parallel: entry i of name, argument and mode is one lock.
     */
    public void lock(String[] name, String[] argument, char[] mode) throws LockException, TechnicalLockException;

    public void lock(String[] name, String[] argument, char[] mode, int timeout)
            throws LockException, TechnicalLockException;

    public void unlock(String name, String argument, char mode) throws TechnicalLockException;

    public void unlock(String name, String argument, char mode, boolean asynchronous) throws TechnicalLockException;

    /**
     * The arrays run in parallel, as in the array form of lock.
     */
    public void unlock(String[] name, String[] argument, char[] mode) throws TechnicalLockException;

    public void unlock(String[] name, String[] argument, char[] mode, boolean asynchronous)
            throws TechnicalLockException;

    /**
     * Releases every lock of the current owner in this namespace.
     */
    public void unlockAll() throws TechnicalLockException;

    public void unlockAll(boolean asynchronous) throws TechnicalLockException;

    public String getNamespace();

    /**
     * @return the owner the locks of the caller are held for
     */
    public String getCurrentOwner();
}
