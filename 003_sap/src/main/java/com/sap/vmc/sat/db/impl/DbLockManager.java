/*
 * Serializes the CPT database import and reset across VMs and system instances with a two-level
 * lock. The first level is a string kept in a shared closure of the local instance. It holds the
 * encoded handle of the VM that owns the import, and it is changed only under the shared lock
 * CPT_IMPORT_LOCK. The second level is an exclusive enqueue lock on CPT_LOCK/GET_LOCK, polled
 * until a timeout. executeDbSybchronized takes the local lock first, then the enqueue lock, runs
 * the action, and in a finally block releases the enqueue lock and then the local lock.
 */
package com.sap.vmc.sat.db.impl;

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
import com.sap.vmc.logging.Location;
import com.sap.vmc.transport.db.impl.DbAlreadyLockedException;
import com.sap.vmc.transport.db.impl.DbLockingEnqueueException;
import com.sap.vmc.transport.db.impl.DbLockingTimeoutException;
import com.sap.vmc.transport.db.impl.DbSynchronizedAction;

/**
 * Singleton class to manage locking of SAT database for import and reset
 *
 */
public class DbLockManager {
    
    private static final Location LOG = Location.getLocation(DbLockManager.class);
	
    /**
     * 300000 ms; with a 10 second pause after each failed attempt, this allows about 30 tries for
     * the enqueue lock.
     */
    private static final long DEF_LOCK_TIMEOUT = 5 * 60 * 1000; // 5 minutes
	private static final long LOCK_CHECK_PERIOD = 10 * 1000; // 10 seconds
	
	/**
	 * Replaced by a new instance from the factory at the start of every executeDbSybchronized
	 * call.
	 */
	private AdministrativeLocking enqueueLock;
	
	private static final DbLockManager locker;
	/**
	 * Set by each attempt in isEnqueueAvailable; after a successful obtainDbLock it names the
	 * owner holding the enqueue lock, and releaseDbLock sets it back to null.
	 */
	private String ownerId = null;
	
	private DbLockManager() {
		;
	}
	
	static {
		locker = new DbLockManager();
	}
	
	public static void executeDbSybchronized(DbSynchronizedAction action) 
	throws DbLockingTimeoutException, DbAlreadyLockedException, DbLockingEnqueueException, Exception {
		executeDbSybchronized(action, DEF_LOCK_TIMEOUT);
	}
	
	/**
	 * Being synchronized on the class, only one thread of this VM at a time uses the single
	 * instance and its enqueueLock and ownerId fields.
	 */
	public synchronized static void executeDbSybchronized(DbSynchronizedAction action, long timeout) 
	throws DbLockingTimeoutException, DbAlreadyLockedException, DbLockingEnqueueException, Exception {
		
		try {
			locker.enqueueLock = AdministrativeLockingFactory.createFactory().get();
		} catch (TechnicalLockException e) {
			throw new DbLockingEnqueueException(e.getMessage());
		}
		// Obtaining the lock sits outside the try, so releaseDbLock runs only after a successful
		// obtain; on failure obtainDbLock has already released the local lock itself.
		locker.obtainDbLock(timeout);
		try {
			action.run();
		} finally {
			// The locks are released even when the action throws, and the action's exception still
			// reaches the caller.
			locker.releaseDbLock();
		}
		
	}
	
	private void obtainDbLock(long timeout) 
	throws DbAlreadyLockedException, DbLockingTimeoutException, DbLockingEnqueueException {
		final boolean beLogged = LOG.bePath();
		final String subLoc = "obtainDbLock()";
		long accTime = 0;
		long start;
	
		if (beLogged) {
			LOG.pathT(subLoc, "Obtaining the import DB lock");
		}
		
		// First obtain local instance lock to avoid locking enqueue unnecessarily
		lockLocalInstance();
		try {
			// accTime adds the real time of each pass, sleep included; with the 300000 ms default
			// the passes start near 0, 10, 20 s and so on, and the loop ends once the total
			// reaches the timeout.
			for (; accTime < timeout; accTime += System.currentTimeMillis() - start) {
				start = System.currentTimeMillis();
				if (beLogged) {
					LOG.pathT(subLoc, "Trying to get DB lock. Elapsed time: " + accTime / 1000 + "sec");
				}
				if (isEnqueueAvailable()) {
					// DB lock obtained
					if (beLogged) {
						LOG.pathT(subLoc, "DB successfully locked");
					}
					return;
				}
				try {
					Thread.sleep(LOCK_CHECK_PERIOD);
				} catch (InterruptedException e) {}
			}
		} catch (DbLockingEnqueueException e) {
			// The local lock is freed on an enqueue server error so that another VM of this
			// instance can try later.
			releaseLocalInstance();
			if (beLogged) {
				LOG.throwing(subLoc, e);
			}
			throw e;
		}
		
		if (beLogged) {
			LOG.pathT(subLoc, "Timeout expired when trying to get DB lock");
		}
		releaseLocalInstance();
		DbLockingTimeoutException ex = new DbLockingTimeoutException("Timeout expired when trying to get DB lock");
		if (beLogged) {
			LOG.throwing(subLoc, ex);
		}
		
		throw ex;
		
	}
	
	private void releaseDbLock() {
		final String subLoc = "releaseDbLock()";
		if (LOG.bePath()) {
			LOG.pathT(subLoc, "Releasing the import DB lock");
		}
		try {
			// ownerId is null only when no successful obtain preceded this call; the unlock is
			// then skipped, but the finally block still frees the local lock.
			if(ownerId == null){
				LOG.errorT(subLoc, "Cannot unlock DB. Have no ownerId saved");
			} else {
				enqueueLock.unlock(ownerId, "CPT_LOCK", "GET_LOCK", 'X', true);		
			}
		} catch (TechnicalLockException e) {
			LOG.errorT(subLoc, "Enqueue server operation failed when releasing DB lock: " + e.getMessage());
			LOG.catching(subLoc, e);
		} finally {
			// Runs even if the unlock failed, so the local lock is never left set by this VM after
			// an action.
			releaseLocalInstance();
			ownerId = null;			
		}
	}
	
	private boolean isEnqueueAvailable() throws DbLockingEnqueueException {
		final String subLoc = "isEnqueueAvailable()";
		try {
			LOG.pathT(subLoc, "Obtaining the import DB lock");
			// Each attempt creates a new owner; a LockException means another owner holds the
			// exclusive lock and the caller keeps polling, while a TechnicalLockException ends the
			// polling.
			ownerId = enqueueLock.createUniqueOwner();
			enqueueLock.lock(ownerId, "CPT_LOCK", "GET_LOCK", 'X');
			return true;
		} catch (LockException e) {
			LOG.pathT(subLoc, "DB already locked");
			return false;
		} catch (TechnicalLockException e) {
			LOG.errorT(subLoc, "Enqueue server operation failed when acquiring DB lock: " + e.getMessage());
			throw new DbLockingEnqueueException(e.getMessage());
		}
	}

	// Additionally, obtain a lock within the local instance to avoid that enqueue is locked unnecessarily
	private static final SharingDomain CPT_DOMAIN = SharingDomain.getSharingDomainByFullName("/vmc/sat/cpt");
	private static final SharedLock CPT_SC_LOCK = CPT_DOMAIN.getSharedLock("CPT_IMPORT_LOCK");
	private static final MutableStringRef LOCAL_IMPORT_LOCK;

	static {
		// Creates the shared string on first use with a null value, meaning unlocked, under
		// CPT_SC_LOCK, and then maps it for this VM.
		final MappableSharedClosure mscLock = CPT_DOMAIN.getMappableSharedClosure("LocalImportLock");
		if (mscLock.map() == null) {
			CPT_SC_LOCK.executeLocked(new Runnable() {
			public void run() {
				try {
					mscLock.create(new MutableStringRef(null));
				} catch (NotShareableException e) {
					
				}
			}});
		}
		LOCAL_IMPORT_LOCK = (MutableStringRef)mscLock.map();
	}

	private void lockLocalInstance() throws DbAlreadyLockedException {
		final boolean beLogged = LOG.bePath();
		final String subLoc = "lockLocalInstance()";
		if (beLogged) {
			LOG.pathT("lockLocalInstance()", "Obtaining local instance lock");	
		}
		try {
			CPT_SC_LOCK.executeLockedWithException(new SharedLock.RunnableWithException() {
			public Object run(Object[] arguments) throws Exception {
				// The encoded handle of the current VM is the value that marks it as owner of the
				// local lock.
				final String encodedVmHandle = VmFactory.getCurrentVm().encode();
				final String lock = LOCAL_IMPORT_LOCK.get();
				if (lock != null) {
					// The owner is this VM, so the lock is taken again without error.
					if (lock.equals(encodedVmHandle)) {
						// Lock already owned by this VM
						if (beLogged) {
							LOG.infoT("lockLocalInstance()", "Local instance already locked by this VM");
						}
					} else {
						// A handle that cannot be decoded, or belongs to a VM that is no longer
						// valid, is overwritten just like a free lock.
						Vm vm = VmFactory.decode(lock);
						if (vm != null) {
							// Lock is owned by another VM
							if (vm.isValid()) {
								String msg = "Local instance already locked by VM " + vm.getVmIndex();
								if (beLogged) {
									LOG.pathT("lockLocalInstance()", msg);
								}
								// Rethrown below as DbAlreadyLockedException with this message;
								// the lock value stays unchanged.
								throw new Exception(msg);								
							} else {
								LOG.infoT("lockLocalInstance()", "Local instance found locked by an invalid VM. Overwriting old lock.");
							}
						}
					}
				}
				LOCAL_IMPORT_LOCK.set(encodedVmHandle);
				if (beLogged) {
					LOG.pathT("lockLocalInstance()", "Local instance successfully locked");	
				}
				return null;
			}});
		} catch (Exception e) {
			throw new DbAlreadyLockedException(e.getMessage());
		}
	}
	
	private void releaseLocalInstance() {
		LOG.pathT("releaseLocalInstance()", "Releasing local instance lock");
		CPT_SC_LOCK.executeLocked(new Runnable() {
		public void run() {
			// Clears the lock whichever VM is stored in it; callers reach this only after this VM
			// set it.
			LOCAL_IMPORT_LOCK.set(null);
		}});
	}

}
