package com.sap.vmc.locking.impl.internal;

import com.sap.vmc.locking.LockException;
import com.sap.vmc.locking.TechnicalLockException;
import com.sap.vmc.locking.admin.AdministrativeLocking;
import com.sap.vmc.locking.admin.AdministrativeLockingFactory;
import com.sap.vmc.locking.internal.InternalLocking;

/**
 * This class implements interface <code>InternalLocking</code>.
 * <p>
 * It delegates the calls to the <code>AdministrativeLocking</code> interface
 * and prefixes all lock names with the namespace given when creating an
 * instance of this class. The namespace has to be registered.
 */
public class InternalLockingImpl implements InternalLocking {

    /**
     * An instance of the interface Administrative locking to be used when 
     * performing all operations
     */
    private static AdministrativeLocking adminLockInterface = null;

    /**
     * A TechnicalLockException that occurred during initialization of this
     * class
     */
    private static TechnicalLockException initException = null;

    /**
     * The namespace to be used, followed by a colon
     */ 
    private String namespace;

    /**
     * The owner to be used
     */
    private String owner;

    /**
     * Static initializer
     */
    static {
        try {
            // Runs once per class load; if it fails, adminLockInterface stays null and every later
            // constructor call fails the same way.
            AdministrativeLockingFactory factory = AdministrativeLockingFactory
                    .createFactory();
            adminLockInterface = factory.get();
        } catch (TechnicalLockException ex) {
            initException = ex;
        }
    }

    /**
     * Creates an instance for the given namespace.
     * <p>
     * The factory (<code>InternalLockingFactoryImpl</code>) keeps one
     * instance per namespace.
     * 
     * @param namespace
     *            a string specifying the namespace
     * @throws TechnicalLockException
     *             if an error occurred during initialization
     * @throws IllegalArgumentException
     *             if the namespace is not registered
     */
    public InternalLockingImpl(String namespace) throws TechnicalLockException {
        // A failure in the static initializer is kept in initException and rethrown here, wrapped,
        // on every construction, because a static initializer cannot throw a checked exception.
        if (adminLockInterface == null) {
            throw new TechnicalLockException(25,
                    initException);
        }
        // Registration is checked once, when the instance is created; the cached instance is then
        // handed out by the factory without checking again.
        if (!adminLockInterface.isRegisteredNamespace(namespace)) {
            throw new IllegalArgumentException("The namespace \"" + namespace +
                    "\" has not been registered");
        }
        // The colon is stored with the namespace so every lock name becomes "namespace:name", for
        // example namespace "app" and name "order" give "app:order". getNamespace strips it again.
        this.namespace = namespace + ':';
        // The owner is fixed per instance, so unlockAll releases every lock of this owner,
        // including those taken under other names if the owner is shared.
        owner = adminLockInterface.getOwnerForNamespace(namespace);
    }

    /**
     * Sends an <i>enqueue </i> request to the lock server for the lock table
     * mode <code>mode</code>.
     * 
     * @param name
     *            keyword for the lock entry
     * @param argument
     *            argument for the lock entry
     * @param mode
     *            lock table mode
     * @exception LockException
     *                if the lock request did not succeed
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void lock(String name, String argument, char mode)
            throws LockException, TechnicalLockException {
        // Only the name is prefixed; argument and mode pass through unchanged, so unlock must use
        // the same plain name to hit the same entry.
        adminLockInterface.lock(owner, namespace + name, argument, mode);
        return;
    }

    /**
     * Sends an <i>enqueue </i> request to the lock server for the lock table
     * mode <code>mode</code> with a timeout.
     * 
     * @param name
     *            keyword for the lock entry
     * @param argument
     *            argument for the lock entry
     * @param mode
     *            lock table mode
     * @param timeout
     *            the time to wait
     * @exception LockException
     *                if the lock request did not succeed
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void lock(String name, String argument, char mode,
            int timeout) throws LockException, TechnicalLockException {
        adminLockInterface.lock(owner, namespace + name, argument, mode,
                timeout);
        return;
    }

    /**
     * Sends an <i>enqueue </i> request to the lock server, which includes an
     * array of keywords for the lock table entries.
     * 
     * @param name
     *            an array of the keywords for the lock table entries
     * @param argument
     *            an array of the arguments for the lock table entries. The
     *            length of the array has to be equal as in parameter
     *            <code>name</code>
     * @param mode
     *            an array of the lock table modes. The length of the array has
     *            to be equal as in parameter <code>name</code>
     * @exception LockException
     *                if the lock request did not succeed
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void lock(String[] name, String[] argument, char[] mode)
            throws LockException, TechnicalLockException {
        // The name array is copied with prefixes, so the caller's array is not changed; a null
        // array stays null and is passed on as null.
        adminLockInterface.lock(owner, convertNames(name), argument, mode);
        return;
    }

    /**
     * Sends an <i>enqueue </i> request to the lock server, which includes an
     * array of keywords for the lock table entries, with a timeout.
     * 
     * @param name
     *            an array of the keywords for the lock table entries
     * @param argument
     *            an array of the arguments for the lock table entries. The
     *            length of the array has to be equal as in parameter
     *            <code>name</code>
     * @param mode
     *            an array of the lock table modes. The length of the array has
     *            to be equal as in parameter <code>name</code>
     * @param timeout
     *            the time to wait
     * @exception LockException
     *                if the lock request did not succeed
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void lock(String[] name, String[] argument, char[] mode,
            int timeout) throws LockException, TechnicalLockException {
        adminLockInterface.lock(owner, convertNames(name), argument, mode,
                timeout);
        return;
    }

    /**
     * Removes a lock entry from the lock table, which was previously set using
     * a <code>lock()</code> function. For this, a <i>dequeue </i> request
     * (with the keyword, argument and mode) is sent to the lock server.
     * 
     * @param name
     *            keyword for the lock entry (identical to the <i>enqueue </i>
     *            request)
     * @param argument
     *            argument for the lock entry (identical to the <i>enqueue </i>
     *            request)
     * @param mode
     *            lock table mode (identical to the <i>enqueue </i> request)
     * @param asynchronous
     *            if <em>true</em>, the method does not wait until the lock is
     *            released at server side
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void unlock(String name, String argument, char mode,
            boolean asynchronous) throws TechnicalLockException {
        adminLockInterface.unlock(owner, namespace + name, argument, mode,
                asynchronous);
        return;
    }

    /**
     * Removes an array of lock entries from the lock table, which were
     * previously set with a call to <code>lock()</code>.
     * 
     * @param name
     *            array of the keywords for the lock table entries (in
     *            analogy to parameter name of the function
     *            <code>lock(String[], String[], char[])</code>)
     * @param argument
     *            array of the arguments for the lock table entries (in
     *            analogy to parameter argument of the function
     *            <code>lock(String[], String[], char[])</code>)
     * @param mode
     *            array of the lock table modes (in analogy to parameter
     *            mode of the function
     *            <code>lock(String[], String[], char[])</code>)
     * @param asynchronous
     *            if <em>true</em>, the method does not wait until the locks
     *            are released at server side
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void unlock(String[] name, String[] argument, char[] mode,
            boolean asynchronous) throws TechnicalLockException {
        adminLockInterface.unlock(owner, convertNames(name), argument, mode,
                asynchronous);
        return;
    }

    /**
     * Removes a lock entry from the lock table, which was previously set using
     * a <code>lock()</code> function. The request is sent asynchronously.
     * 
     * @param name
     *            keyword for the lock entry (identical to the <i>enqueue </i>
     *            request)
     * @param argument
     *            argument for the lock entry (identical to the <i>enqueue </i>
     *            request)
     * @param mode
     *            lock table mode (identical to the <i>enqueue </i> request)
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void unlock(String name, String argument, char mode)
            throws TechnicalLockException {
        // Without the flag the unlock is always sent asynchronously and may return before the
        // server has released the lock.
        adminLockInterface.unlock(owner, namespace + name, argument, mode,
                true);
        return;
    }

    /**
     * Removes an array of lock entries from the lock table, which were
     * previously set with a call to <code>lock()</code>. The request is sent
     * asynchronously.
     * 
     * @param name
     *            array of the keywords for the lock table entries (in
     *            analogy to parameter name of the function
     *            <code>lock(String[], String[], char[])</code>)
     * @param argument
     *            array of the arguments for the lock table entries (in
     *            analogy to parameter argument of the function
     *            <code>lock(String[], String[], char[])</code>)
     * @param mode
     *            array of the lock table modes (in analogy to parameter
     *            mode of the function
     *            <code>lock(String[], String[], char[])</code>)
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void unlock(String[] name, String[] argument, char[] mode)
            throws TechnicalLockException {
        adminLockInterface.unlock(owner, convertNames(name), argument, mode,
                true);
        return;
    }

    /**
     * Removes all locks of the owner of this instance from the lock table.
     * <p>
     * <i>Caution </i> Using this function could also remove the locks of other
     * applications if the same owner name is used for all locks.
     * 
     * @param asynchronous
     *            if <em>true</em>, the method does not wait until the locks
     *            are released at server side
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void unlockAll(boolean asynchronous) throws TechnicalLockException {
        adminLockInterface.unlockAll(owner, asynchronous);
        return;
    }

    /**
     * Removes all locks of the owner of this instance from the lock table.
     * The request is sent asynchronously.
     * <p>
     * <i>Caution </i> Using this function could also remove the locks of other
     * applications if the same owner name is used for all locks.
     * 
     * @exception TechnicalLockException
     *                if a technical error occurs calling the lock server
     */
    public void unlockAll() throws TechnicalLockException {
        adminLockInterface.unlockAll(owner, true);
        return;
    }

    /**
     * This method returns the name of the current owner. The owner is the
     * one on behalf of which the lock server stores and manages the
     * lock entries.
     * 
     * @return the name of the current owner
     * @see com.sap.vmc.locking.internal.InternalLocking#getCurrentOwner()
     */
    public String getCurrentOwner() {
        return owner;
    }

    /**
     * This method returns the namespace associated to this instance.
     * 
     * @return the namespace
     * @see com.sap.vmc.locking.internal.InternalLocking#getNamespace()
     */
    public String getNamespace() {
        // Removes the trailing colon added in the constructor, for example "app:" gives "app".
        return namespace.substring(0, namespace.length() - 1);
    }

    /**
     * Constructs a new string array by prepending the namespace of this object
     * to every single item in the given array <code>names</code>.
     * 
     * @param names
     *            the original string array
     * @return a new string array where all items are prepended with the
     *         namespace of this object, or null if <code>names</code> is null
     */
    private String[] convertNames(String[] names) {
        // No length checks against argument or mode are made here; mismatched arrays are passed on
        // as they are.
        String[] newNames = null;
        if (names != null) {
            newNames = new String[names.length];
            for (int i = 0; i < names.length; i++) {
                newNames[i] = namespace + names[i];
            }
        }
        return newNames;
    }
}
