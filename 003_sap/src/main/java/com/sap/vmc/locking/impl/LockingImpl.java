package com.sap.vmc.locking.impl;

import com.sap.vmc.locking.LockException;
import com.sap.vmc.locking.Locking;
import com.sap.vmc.locking.ResourceAccessor;
import com.sap.vmc.locking.TechnicalLockException;
import com.sap.vmc.locking.admin.AdministrativeLocking;
import com.sap.vmc.locking.admin.AdministrativeLockingFactory;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionData;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;
import com.sap.vmc.session.event.SessionInvalidationReason;
import com.sap.vmc.session.event.SessionLifecycleAdapter;
import com.sap.vmc.session.event.SessionLifecycleEvent;
import com.sap.vmc.session.persistence.SessionStorageException;

/**
 * Locking implementation class.
 * See {@link Locking} for use and semantics.
 */
public class LockingImpl implements Locking {

	/* First, the private static data */

	private static LocalizableCategory cat = LocalizableCategory.getCategory("/System/Locking");
	private static Location loc = Location.getLocation(LockingImpl.class);
	private static AdministrativeLocking adminLockInterface = null;
	private static TechnicalLockException initException = null;
	private static SessionManager sessionManager = null;
	private static ThreadLocal ownerStorage = null;

	static {
		// A failure here is kept rather than thrown so that class loading still succeeds; every
		// constructor call then rethrows it as a wrapped cause.
		try {
			AdministrativeLockingFactory factory = AdministrativeLockingFactory.createFactory();
			adminLockInterface = factory.get();
		} catch (TechnicalLockException ex) {
			initException = ex;
		}
		sessionManager = SessionManagerFactory.getInstance();
		// The listener releases all locks of a session's owner when that session is invalidated,
		// so session-bound locks do not outlive the session.
		sessionManager.addSessionLifecycleListener(new SessionListener());
		loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());

		// Holds the owner ID used by threads that run without a session; each thread keeps its own
		// ID for its whole lifetime.
		ownerStorage = new ThreadLocal();
	}

	/**
	 * Removes the locks when a session is invalidated.
	 */
	private static class SessionListener extends SessionLifecycleAdapter {

		/**
		 * {@inheritDoc}
		 */
		public void sessionInvalidating(SessionLifecycleEvent evt,
										Session session,
										SessionInvalidationReason reason) {
			String ownerID = null;

			try {
				// The session data may be absent when this session never took a lock, in which
				// case there is nothing to release.
				SessionData sessionData = session.getSessionData("enqu");
				if (sessionData != null) {
					ownerID = (String)sessionData.getAttribute("lock_owner");
					if (ownerID != null)
						adminLockInterface.unlockAll(ownerID, true);
				}
			} catch (TechnicalLockException ex) {
				// Errors are only logged, so a failed unlock never blocks the session
				// invalidation.
				cat.logThrowable(400, loc, ResourceAccessor.getMessageClassName(),
								 3,
								 "Cannot remove locks for owner \"&1\"",
								 Args.set(ownerID).getArray(), ex);
			}
		}

	}

	/* Finally, the member variables and methods */

	private String namespace;

	/**
	 * Fails when the administrative locking could not be created, or when the namespace was never
	 * registered.
	 */
	public LockingImpl(String namespace) throws TechnicalLockException {
		if (adminLockInterface == null)
			throw new TechnicalLockException(25,
											 initException);

		if (!adminLockInterface.isRegisteredNamespace(namespace))
			throw new TechnicalLockException(29,
											 new Object[] { namespace });
		// The trailing colon is stored here so every lock name becomes "namespace:name";
		// getNamespace strips it again.
		this.namespace = namespace + ':';
	}

	/**
	 * {@inheritDoc}
	 */
	public void lock(String name, String argument, char mode) throws LockException,
																	 TechnicalLockException {
		String ownerID = getOwner();
		adminLockInterface.lock(ownerID, namespace + name, argument, mode);
	}

	/**
	 * {@inheritDoc}
	 */
	public void lock(String name, String argument, char mode, int timeout) throws LockException,
																				  TechnicalLockException {
		String ownerID = getOwner();
		adminLockInterface.lock(ownerID, namespace + name, argument, mode, timeout);
	}

	/**
	 * {@inheritDoc}
	 */
	public void lock(String[] name, String[] argument, char[] mode) throws LockException,
																		   TechnicalLockException {
		String ownerID = getOwner();
		adminLockInterface.lock(ownerID, convertNames(name), argument, mode);
	}

	/**
	 * {@inheritDoc}
	 */
	public void lock(String[] name, String[] argument, char[] mode, int timeout) throws LockException,
																						TechnicalLockException {
		String ownerID = getOwner();
		adminLockInterface.lock(ownerID, convertNames(name), argument, mode, timeout);
	}

	/**
	 * {@inheritDoc}
	 */
	public void unlock(String name, String argument, char mode, boolean asynchronous) throws TechnicalLockException {
		String ownerID = getOwner();
		adminLockInterface.unlock(ownerID, namespace + name, argument, mode, asynchronous);
	}

	/**
	 * {@inheritDoc}
	 */
	public void unlock(String[] name, String[] argument, char[] mode, boolean asynchronous) throws TechnicalLockException {
		String ownerID = getOwner();
		adminLockInterface.unlock(ownerID, convertNames(name), argument, mode, asynchronous);
	}

	/**
	 * {@inheritDoc}
	 */
	public void unlock(String name, String argument, char mode) throws TechnicalLockException {
		String ownerID = getOwner();
		// These overloads without a flag always unlock asynchronously.
		adminLockInterface.unlock(ownerID, namespace + name, argument, mode, true);
	}

	/**
	 * {@inheritDoc}
	 */
	public void unlock(String[] name, String[] argument, char[] mode) throws TechnicalLockException {
		String ownerID = getOwner();
		adminLockInterface.unlock(ownerID, convertNames(name), argument, mode, true);
	}

	/**
	 * {@inheritDoc}
	 */
	public void unlockAll(boolean asynchronous) throws TechnicalLockException {
		String ownerID = getOwner();
		adminLockInterface.unlockAll(ownerID, asynchronous);
	}

	/**
	 * {@inheritDoc}
	 */
	public void unlockAll() throws TechnicalLockException {
		String ownerID = getOwner();
		adminLockInterface.unlockAll(ownerID, true);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getNamespace() {
		// Drops the colon appended in the constructor, for example "Application:" becomes
		// "Application".
		return namespace.substring(0, namespace.length() - 1);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getCurrentOwner() {
		String owner = null;

		try {
			// A failure is traced and null is returned instead of the exception being thrown.
			owner = getOwner();
		} catch (TechnicalLockException ex) {
			loc.traceThrowableT(100, "Cannot create lock owner.", ex);
		}
		return owner;
	}

	/**
	 * Add the namespace from this resource to lock names.
	 * @param names The names to convert
	 * @return An array with names joined with the resource's namespace.
	 * <br><br>
	 * <b>Example</b>:
	 * <li> namespace of resource is "Application", names are {"LOCK", "TEST"}</li>
	 * <li> return {"Application:LOCK", "Application:TEST"}</li>
	 */
	private String[] convertNames(String[] names) {
		String[] newNames = null;

		// A null array passes through as null, and the administrative call decides what to do with
		// it.
		if (names != null) {
			newNames = new String[names.length];
			for (int i = 0; i < names.length; ++i)
				newNames[i] = namespace + names[i];
		}
		return newNames;
	}

	/**
	 * Gets the owner of the locks for the current session, or for the
	 * current thread if no session exists.
	 * @return The owner with the lock
	 * @throws TechnicalLockException Thrown if the owner cannot be created (technical error).
	 */
	private String getOwner() throws TechnicalLockException {
		Session session = null;
		try {
			// A session storage error is only traced and handled as if there were no session, so
			// the thread-local owner is used instead.
			session = sessionManager.getSession(false);
		} catch (SessionStorageException e) {
			loc.catching("getOwner()", e);
		}

		String ownerID = null;
		try {
			if (session == null) { // no session exists -> need to use the owner from the thread local
				ownerID = (String)ownerStorage.get();
				if (ownerID == null) {
					ownerID = adminLockInterface.createUniqueOwner();
					ownerStorage.set(ownerID);
				}
			} else {
				// Passing true creates the session data if it is missing, so the owner can be
				// stored and later found by the invalidation listener.
				synchronized (LockingImpl.class) {
					SessionData sessionData = session.getSessionData("enqu", true);
					ownerID = (String)sessionData.getAttribute("lock_owner");
					if (ownerID == null) {
						ownerID = adminLockInterface.createUniqueOwner();

						/* Store the owner to allow the deletion of the locks by this session
						 * when the session is invalidated.
						 */
						sessionData.setAttribute("lock_owner", ownerID);
					}
				}
			}
			return ownerID;
		} catch (TechnicalLockException ex) {
			cat.logThrowable(400, loc, ResourceAccessor.getMessageClassName(),
							 4,
							 "Cannot create lock owner", ex);
			// The original cause is logged here but not chained to the new exception.
			throw new TechnicalLockException(26);
		}
	}
}
