package com.sap.vmc.transport.db.impl;

import com.sap.vmc.core.impl.cvm.monitor.vm.VmFactory;
import com.sap.vmc.core.internal.sharing.mutable.MutableStringRef;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.locking.LockException;
import com.sap.vmc.locking.TechnicalLockException;
import com.sap.vmc.locking.admin.AdministrativeLocking;
import com.sap.vmc.locking.admin.AdministrativeLockingFactory;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

/**
 * Manages locking of the DB for transport.
 */

public class DbLockManager {

    /** Standard SAP location for logging/tracing. */
    private static final Location LOC = Location.getLocation(DbLockManager.class);

    /** System property name for enabling/disabling transport lock. */
    private static final String TRANSPORT_LOCKING_PROPERTY_NAME = "vmc.transport.locking.enable";

    /**
     * Flag indicating whether transport locking is enabled or disabled.
     * Per default locking is disabled.
     * If system property "vmc.transport.locking.enable" is set to "true"
     * or "yes", then locking is enabled.
     */
    public static boolean TRANSPORT_LOCKING_ENABLED;

    /** Default value (5 min) for lock timeout (if none is given). */
    private static final long DEFAULT_LOCK_TIMEOUT = 300000;

    /**
     * Time period between two checks for whether a lock is available. Value is
     * in msec.
     */
    private static final long LOCK_CHECK_PERIOD = 10000;

    /**
     * Name and argument of the single exclusive enqueue lock that every transport run competes
     * for.
     */
    private static final String ENQUEUE_LOCK_NAME = "VMC_TRANSPORT_LOCK";
    private static final String ENQUEUE_LOCK_ARG = "GET_LOCK";

    /**
     * Reference to the domain used for the shared lock used for protecting the
     * transport lock instance.
     */
    private static SharingDomain VMC_TRANSPORT_DOMAIN;

    /**
     * Reference to the shared lock used for protecting the transport lock
     * instance.
     */
    private static SharedLock VMC_TRANSPORT_SC_LOCK;

    /**
     * Reference to the inter-Vm transport lock instance. It's value consists in
     * fact of the encoded handle of the VM that locked the DB for transport.
     * When none is locking the transport, the value is null.
     */
    private static MutableStringRef LOCAL_TRANSPORT_LOCK;

    /** Instantiation of DbLockManager. */
    private final static DbLockManager locker = new DbLockManager();

    // Allocate infra-structure objects for shared classes only if locking is
    // enabled.
    static {
        // Read once at class load; changing the property later has no effect on this JVM.
        String propValue = System.getProperty(TRANSPORT_LOCKING_PROPERTY_NAME);

        if (propValue != null && (propValue.equalsIgnoreCase("true") || propValue.equalsIgnoreCase("yes"))) {

            TRANSPORT_LOCKING_ENABLED = true;

            LOC.debugT("<init>", "Locking enabled by system property {0}={1}", Args.set(TRANSPORT_LOCKING_PROPERTY_NAME, propValue)); //$NON-NLS-1$

            // Initialize shared class resources
            VMC_TRANSPORT_DOMAIN = SharingDomain.getSharingDomainByFullName("/vmc/transport");
            // This shared lock serializes every read and write of LOCAL_TRANSPORT_LOCK between
            // VMs.
            VMC_TRANSPORT_SC_LOCK = VMC_TRANSPORT_DOMAIN.getSharedLock("VMC_TRANSPORT_LOCK");

            final MappableSharedClosure mscLock = VMC_TRANSPORT_DOMAIN.getMappableSharedClosure("LocalTransportLock");

            // Several VMs may load this class at once; the closure is created under the shared
            // lock so the first one creates it and later ones map the existing one.
            if (mscLock.map() == null) {
                VMC_TRANSPORT_SC_LOCK.executeLocked(new Runnable() {
                    public void run() {
                        try {
                            mscLock.create(new MutableStringRef(null));
                        } catch (NotShareableException ex) {
                        }
                    }
                });
            }

            // Mapped again after creation so every VM works on the same shared instance.
            LOCAL_TRANSPORT_LOCK = ((MutableStringRef)mscLock.map());
        } else {

            // With locking disabled these fields stay null, so lockLocalInstance and
            // releaseLocalInstance would fail with a NullPointerException if they were called.
            TRANSPORT_LOCKING_ENABLED = false;

            //	nullify everything
            VMC_TRANSPORT_DOMAIN = null;
            VMC_TRANSPORT_SC_LOCK = null;
            LOCAL_TRANSPORT_LOCK = null;
        }
    }

    /** Reference of enqueue lock. */
    private AdministrativeLocking enqueueLock;

    /** Name of owner that locks the lock. */
    private String ownerId = null;

    // Make the constructor invisible to other classes.
    private DbLockManager() {
        // empty
    }

    /**
     * Acquires the DB lock then executes specified runnable. The lock is
     * released before this method returns. <br>
     * <b>Note: </b> the calling thread is blocked until the lock is acquired.
     * 
     * @param action
     *            Action to perform while holding the DB lock.
     * 
     * @throws DbLockingTimeoutException
     *             Thrown if timeout expires while trying to get desired lock.
     *             In this case the lock is surely not held.
     * @throws DbLockingEnqueueException
     *             Thrown if an enqueue error occurs when trying to get desired
     *             lock. In this case the DB is surely not locked.
     * @throws Exception
     *             If an exception occurs in <code>action</code>.
     */
    public static void executeDbSybchronized(DbSynchronizedAction action) throws DbLockingTimeoutException,
            DbAlreadyLockedException, DbLockingEnqueueException, Exception {

        // Defaults to DEFAULT_LOCK_TIMEOUT, which is 300000 ms (5 minutes).
        executeDbSybchronized(action, DEFAULT_LOCK_TIMEOUT);
    }

    /**
     * Acquires the DB lock then executes specified runnable. The lock is
     * released before this method returns. <br>
     * <b>Note: </b> the calling thread is blocked until the lock is acquired.
     * 
     * @param action
     *            Action to perform while holding the DB lock.
     * @param timeout
     *            Timeout, in msec., for acquiring the DB lock. The default
     *            timeout is {@link #DEFAULT_LOCK_TIMEOUT}.
     * 
     * @throws DbLockingTimeoutException
     *             Thrown if timeout expires while trying to get desired lock.
     *             In this case the lock is surely not held.
     * @throws DbLockingEnqueueException
     *             Thrown if an enqueue error occurs when trying to get desired
     *             lock. In this case the DB is surely not locked.
     * @throws Exception
     *             If an exception occurs in <code>action</code>.
     */
    public static synchronized void executeDbSybchronized(DbSynchronizedAction action, long timeout) throws DbLockingTimeoutException,
            DbAlreadyLockedException, DbLockingEnqueueException, Exception {

        final String subloc = "executeDbSybchronized()"; //$NON-NLS-1$

        LOC.entering(subloc);

        // The enqueue facility is fetched anew on each call and stored on the singleton; the
        // static synchronized modifier keeps concurrent callers in this VM from overwriting it.
        try {
            // Get the enqueue locking facility
            locker.enqueueLock = AdministrativeLockingFactory.createFactory().get();

        } catch (TechnicalLockException e) {
            LOC.catching(subloc, e);

            DbLockingEnqueueException ex = new DbLockingEnqueueException(e.getMessage());
            LOC.throwing(subloc, ex);
            throw ex;
        }

        // Obtain DB lock.
        locker.obtainDbLock(timeout);

        // Entered only after the lock is held, so a failed obtainDbLock never reaches
        // releaseDbLock.
        try { // to run action
            LOC.debugT(subloc, "Running action");
            action.run();

        } finally { // release DB lock whatever happened before

            locker.releaseDbLock();
        }

        // Not reached when the action throws; the exception propagates after the lock is released.
        LOC.exiting(subloc);
    }

    /**
     * Acquires the DB lock.
     * 
     * @param timeout
     *            Timeout, in msec., for acquiring the DB lock. It is assumed
     *            not to be negative.
     * 
     * @throws DbAlreadyLockedException
     *             DB is already locked in the current VMC instance.
     * @throws DbLockingTimeoutException
     *             Thrown if timeout expires while trying to get desired lock.
     *             In this case the lock is surely not held.
     * @throws DbLockingEnqueueException
     *             Thrown if an enqueue error occurs when trying to get desired
     *             lock. In this case the DB is surely not locked.
     */
    private void obtainDbLock(long timeout) throws DbAlreadyLockedException, DbLockingTimeoutException,
            DbLockingEnqueueException {

        final String subloc = "obtainDbLock()"; //$NON-NLS-1$

        LOC.entering(subloc);

        // First, lock local instance
        lockLocalInstance();

        try { // to obtain lock in the enqueue layer

            // accTime counts wall-clock time, including sleeps. With a 300000 ms timeout and a
            // 10000 ms period this gives about 30 attempts. A timeout of zero makes no attempt and
            // goes straight to the timeout exception.
            long timeStamp, accTime = 0;

            // Loop while getting the DB lock locking is not expired
            while (accTime < timeout) {
                timeStamp = System.currentTimeMillis();

                LOC.debugT(subloc, "Trying to get DB lock. Elapsed time: {0} secs", Args.set((accTime / 1000)));

                if (isEnqueueAvailable()) {
                    LOC.exiting(subloc, "DB successfully locked");
                    return;
                }
                // Wait a little
                try {
                    // An interrupt only shortens this wait; the loop continues and the interrupt
                    // status is not restored.
                    Thread.sleep(LOCK_CHECK_PERIOD);

                } catch (InterruptedException e) {
                    // nop
                }

                // Measured per round, so time spent inside the enqueue call also counts toward the
                // timeout.
                accTime += (System.currentTimeMillis() - timeStamp);
            }

        } catch (DbLockingEnqueueException e) {
            // enqueue error
            LOC.catching(subloc, e);

            // release local instance
            releaseLocalInstance();

            // re-throw original exception
            LOC.throwing(subloc, e);
            // The local instance lock is released before rethrowing, so a caller never ends up
            // holding half the lock.
            throw e;
        }

        LOC.debugT(subloc, "Timeout of {0} msecs expired when trying to get DB lock", Args.set(timeout));

        // release local instance
        releaseLocalInstance();

        DbLockingTimeoutException ex = new DbLockingTimeoutException("Timeout expired when trying to get DB lock");
        LOC.throwing(subloc, ex);
        throw ex;
    }

    /**
     * Releases the DB lock.
     * 
     * @see #obtainDbLock(long)
     */
    private void releaseDbLock() {

        final String subloc = "releaseDbLock()"; //$NON-NLS-1$

        LOC.entering(subloc);

        try {
            // ownerId is null when no enqueue lock was taken for this instance.
            if (ownerId == null) {
                LOC.errorT(subloc, "Cannot unlock DB. Have no ownerId saved");
                // nop
            } else {
                // The final argument is passed as true on unlock; the 'X' mode must match the one
                // used in isEnqueueAvailable.
                enqueueLock.unlock(ownerId, ENQUEUE_LOCK_NAME, ENQUEUE_LOCK_ARG, 'X', true);
            }

        } catch (TechnicalLockException e) {
            LOC.catching(subloc, e);
            LOC.errorT(subloc, "Enqueue error: {0}", Args.set(e.getMessage()));

        } finally {

            // release local instance
            releaseLocalInstance();
            // Cleared even if the unlock fails, so the next run picks a fresh owner.
            ownerId = null;
        }

        LOC.exiting(subloc);
    }

    /**
     * Tells if enqueue lock is available. The enqueue lock should be locked if
     * the method returns <code>true</code>.
     * 
     * @return <code>true</code> iff the enqueue lock was successfully locked
     *         (now held by caller).
     * 
     * @throws DbLockingEnqueueException
     *             Thrown if an enqueue error occurs trying to lock.
     */
    private boolean isEnqueueAvailable() throws DbLockingEnqueueException {

        final String subloc = "isEnqueueAvailable()"; //$NON-NLS-1$

        LOC.entering(subloc);

        try {
            // Index 0 is read as the dia owner and index 1 as the upd owner; a blank or whitespace
            // entry counts as absent.
            String[] ownerIds = enqueueLock.getExistingOwners();

            // Reuse an existing owner, if there is one
            if (ownerIds != null && ownerIds[0] != null && ownerIds[0].trim().length() > 0) {

                ownerId = ownerIds[0];
                LOC.debugT(subloc, "Using existing dia ownerId {0}", Args.set(ownerId));

            } else if (ownerIds != null && ownerIds[1] != null && ownerIds[1].trim().length() > 0) {

                ownerId = ownerIds[1];
                LOC.debugT(subloc, "Using existing upd ownerId {0}", Args.set(ownerId));

            } else { // create a new owner Id

                // A new owner is created only when neither existing owner is usable.
                ownerId = enqueueLock.createUniqueOwner();
                LOC.debugT(subloc, "Created unique ownerId {0}", Args.set(ownerId));
            }

            // Lock enqueue lock for ownerId
            enqueueLock.lock(ownerId, ENQUEUE_LOCK_NAME, ENQUEUE_LOCK_ARG, 'X');

        } catch (LockException e) {

            // A LockException means someone else holds the enqueue lock. This is treated as a
            // normal retry, not an error.
            LOC.exiting(subloc, "DB already locked");
            return false;

        } catch (TechnicalLockException e) {
            LOC.catching(subloc, e);
            LOC.errorT(subloc, "Enqueue error: {0}", Args.set(e.getMessage()));

            // Technical failures stop the retry loop at once.
            DbLockingEnqueueException ex = new DbLockingEnqueueException(e.getMessage());
            LOC.throwing(subloc, ex);
            throw ex;
        }

        LOC.exiting(subloc, "DB lock available");
        return true;
    }

    /**
     * Tries to lock the local instance. If the local instance is not already
     * locked at the inter-VM layer, the local instance becomes locked by the
     * current VM.
     * 
     * @throws DbAlreadyLockedException
     *             Thrown if the local instance was already locked by a valid VM
     *             at the inter-VM level.
     */
    private void lockLocalInstance() throws DbAlreadyLockedException {

        final String subloc = "lockLocalInstance()"; //$NON-NLS-1$

        LOC.entering("lockLocalInstance()");

        try {

            VMC_TRANSPORT_SC_LOCK.executeLockedWithException(new SharedLock.RunnableWithException() {
                public Object run(Object[] arguments) throws Exception {

                    // The encoded handle of the current VM is the value stored in the shared lock
                    // slot.
                    final String encodedVmHandle = VmFactory.getCurrentVm().encode();

                    // Fetch content of transport lock
                    String lock = LOCAL_TRANSPORT_LOCK.get();

                    if (lock != null) {

                        // Re-entry by the same VM is allowed and just writes the same handle
                        // again.
                        if (lock.equals(encodedVmHandle)) { // locked by this VM
                            LOC.debugT(subloc, "Local instance already locked by this VM");

                        } else { // locked by another VM

                            // If the stored handle decodes to null, it is treated as stale and
                            // gets overwritten.
                            final Vm vm = VmFactory.decode(lock);

                            if (vm != null) {

                                // Only a VM that is still valid blocks the lock; the lock of a
                                // dead VM is taken over.
                                if (vm.isValid()) {

                                    final Exception e = new Exception("Local instance already locked by VM " + vm.getVmIndex());

                                    LOC.throwing(subloc, e);
                                    throw e;
                                }

                                LOC.debugT(subloc, "Local instance found locked by an invalid VM. Overwriting old lock.");
                            }
                        }
                    }

                    // Lock locally, now
                    LOCAL_TRANSPORT_LOCK.set(encodedVmHandle);

                    LOC.exiting(subloc, "Local instance successfully locked");

                    // everything is ok
                    return null;
                }
            });

        } catch (Exception e) {
            LOC.catching(subloc, e);

            // Every failure inside the locked block, not only the already-locked case, is reported
            // as DbAlreadyLockedException.
            DbAlreadyLockedException ex = new DbAlreadyLockedException(e.getMessage());
            LOC.throwing(subloc, ex);
            throw ex;
        }
    }

    /**
     * Tries to release the lock on the local instance.
     */
    private void releaseLocalInstance() {

        final String subloc = "releaseLocalInstance()"; //$NON-NLS-1$

        LOC.entering("releaseLocalInstance()");

        // Release the local instance anyway. Always unconditional release
        VMC_TRANSPORT_SC_LOCK.executeLocked(new Runnable() {
            public void run() {
                // The slot is cleared without checking which VM set it.
                LOCAL_TRANSPORT_LOCK.set(null);
            }
        });

        LOC.exiting("releaseLocalInstance()");
    }
}
