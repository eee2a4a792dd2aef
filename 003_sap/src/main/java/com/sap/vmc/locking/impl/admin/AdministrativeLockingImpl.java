package com.sap.vmc.locking.impl.admin;

import com.sap.bc.krn.enqu.EnquCollision;
import com.sap.bc.krn.enqu.EnquException;
import com.sap.bc.krn.enqu.EnquLocktableEntry;
import com.sap.bc.krn.enqu.EnquLocktableGranule;
import com.sap.vmc.locking.LockException;
import com.sap.vmc.locking.ResourceAccessor;
import com.sap.vmc.locking.TechnicalLockException;
import com.sap.vmc.locking.admin.AdministrativeLocking;
import com.sap.vmc.locking.admin.LockEntry;
import com.sap.vmc.locking.internal.core.CoreLockException;
import com.sap.vmc.locking.internal.core.CoreLocking;
import com.sap.vmc.locking.internal.core.CoreLockingFactory;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;

import java.util.Iterator;
import java.util.Map;

/**
 * This class implements administrative access to the enqueue server through a {@link CoreLocking} instance.
 * <p>Please note: No method of this class checks the existence of a namespace, this is the duty of the calling routines!</p>
 */
public class AdministrativeLockingImpl implements AdministrativeLocking {

    /**
     * Return string for return code 4.
     */
    private final static String INVALID_REQUEST_DATA = "invalid request data";
    
    /**
     * Return string for return code 8.
     */
    private final static String RC_INTERNAL_ERROR = "internal error";
    
    /**
     * Return string for return code 16.
     */
    private final static String RC_TABLE_OVERFLOW = "table overview";
    
    /**
     * Return string for unknown return codes.
     */
    private final static String RC_UNKNOWN = "unknown return code";
    
    /**
     * Default value for the client ID to be passed to the enqueue container.
     */
    private final static String DEFAULT_CLIENT = "000";
    
    /**
     * Default value for the user ID to be passed to the enqueue container.
     */
    private final static String DEFAULT_USER = "VMC";
    
    /** Category for logging. */
    private final static LocalizableCategory cat = LocalizableCategory.getCategory("/System/Locking");
    /** Location for logging. */
    private final static Location loc = Location.getLocation(AdministrativeLockingImpl.class);
    
    /** Reference to a lock instance. */
    private CoreLocking lockInterface = null;
    /** The client ID used when calling the enqueue container. */
    private String client  = DEFAULT_CLIENT;
    /** The user ID used when calling the enqueue container. */
    private String user    = DEFAULT_USER;
    
    static {
        // The resource bundle is set once when the class loads, so localized log messages resolve
        // for every instance.
        loc.setResourceBundleName(ResourceAccessor.getResourceBundleName());
    }
    
    /** An instance of the {@link com.sap.vmc.locking.impl.admin.NamespaceStore NamespaceStore} interface */
    private static NamespaceStore namespaceStore = NamespaceStoreFactory.get();

    /**
     * Creates a connection to the enqueue container.
     * @throws TechnicalLockException If the core locking instance can't be created.
     */
    public AdministrativeLockingImpl() throws TechnicalLockException {
        try {
            // A null factory is reported as error 27 instead of causing a NullPointerException at
            // the get call below.
            final CoreLockingFactory factory = CoreLockingFactory.createFactory();
            if (factory == null) {
                throw new TechnicalLockException(27, new Object[] { "CoreLockingFactory" });
            }
            lockInterface = factory.get();
        } catch (CoreLockException ex) {
            // The CoreLockException is wrapped so that constructor failures reach callers as
            // TechnicalLockException only.
            throw new TechnicalLockException(ex);
        }
    }

    /**
     * Returns all owner names registered in the enqueue container unsorted. 
     * Preconditions: none.
     * Consistency can't be guaranteed: there may be additional lock entries or even owners after calling method getExistingOwners().
     * @return All owners registered with the enqueue container.
     * @throws TechnicalLockException If any technical error occurs.
     */
	public String[] getExistingOwners() throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("getExistingOwners()");
        }
        String[] owners = null;
        try {
            // Owner IDs come straight from the core locking instance with argument 0; the array is
            // returned unchanged and may already be out of date when the caller reads it.
            owners = lockInterface.getOwnerIDs(0);
        } catch (EnquException e) {
            final int rc = e.getReturnCode();
            throw new TechnicalLockException(21, new Object[] { getTextForReturncode(rc), new Integer(rc) });
        }
         if (loc.bePath())
        {
            // The exit trace name lacks the final "s" of the method name, so entry and exit trace
            // records differ.
            loc.exiting("getExistingOwner()", owners);
        }
        return owners;
	}

    /**
     * Creates a new (unique) owner name in the enqueue container. 
     * Preconditions: none.
     * @return The string of the new (unique) owner name.
     * @throws TechnicalLockException If any technical error occurs.
     */
	public String createUniqueOwner() throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("createUniqueOwner()");
        }
        String owner = null;
        try {
            owner = lockInterface.getOwnerID();
        } catch (EnquException e) {
            final int rc = e.getReturnCode();
            // This failure is logged here with the exception before being rethrown, so the cause
            // is kept in the log even though the new exception drops it.
            cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 21, 
                "Enqueue operation failed when creating a unique owner: ", 
                Args.set(getTextForReturncode(rc), new Integer(rc)).getArray(), e);
            throw new TechnicalLockException(21,
                new Object[] { getTextForReturncode(rc), new Integer(rc) });
        }
        if (loc.bePath())
        {
            loc.exiting("createUniqueOwner()", owner);
        }
        return owner;
	}

	/**
	 * Places a lock.
     * Preconditions: The namespace "name" must have been reserved by the calling object.
     * Postconditions: Lock is created.
	 * @param owner                 The Owner Name, e.g. user id.
     * @param name                  The name of the "namespace".
	 * @param argument              Additional argument defining the lock entry.
	 * @param mode                  The mode of the lock entry.
     * @throws LockException        If the lock can't be acquired at this moment, because a conflict to another owner exists..
	 * @throws TechnicalLockException   If any technical error occurs.
	 */
	public void lock(final String owner, final String name, final String argument, final char mode) 
	throws LockException, TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("lock(String, String, String, char)", Args.set(owner, name, argument, new Character(mode)));
        }
        // Length limits per field: owner up to 58, name up to 30 and argument up to 150
        // characters; the last argument false is passed the same way for all three.
        Util.checkParameter("owner", owner, 58, false);
        Util.checkParameter("name", name, 30, false);
        Util.checkParameter("argument", argument, 150, false);
        Util.checkMode(mode);

        final EnquLocktableGranule[] granules = new EnquLocktableGranule[1];
        // A single request is sent as a one-element granule array so that the same lockOp call
        // serves both single and multiple locks.
        granules[0] = new EnquLocktableGranule(name, mode, argument);
		// This call does nothing, so client and user stay at their defaults "000" and "VMC" for
		// every request made by this instance.
		getClientAndUser();
        try {
            // The first argument '1' selects the lock operation, as opposed to '2' for decrement,
            // 'R' for removing all counts and '3' or '4' for releasing everything. The third
            // argument is passed as true here, while the unlock methods forward their asynchronous
            // flag in the same position.
            lockInterface.lockOp('1',
                                  0,
                                  true,
                                  "", // transactionId
                                  owner,
                                  '2',
                                  client,
                                  user, 
                                  "", // sessionId,
                                  "", // backupOwner
                                  granules);
        } catch (EnquException ex) {
            final int rc = ex.getReturnCode();
            // The colliding user is only known when the enqueue layer reports an EnquCollision;
            // every other failure carries the placeholder "Not known" into the LockException.
            final String collisionUserId = (ex instanceof EnquCollision) ? ((EnquCollision) ex).CollUserId : "Not known";
            // Return codes 2, 1 and 64 are business conflicts and become LockException without
            // logging; any other code is treated as technical, logged at severity 500 and rethrown
            // as TechnicalLockException.
            if (rc == 2) {
                /* Conflict, lock not set */
                throw new LockException(5, 
                        new Object[] { Util.rightTrim(owner),
                                       Util.rightTrim(name),
                                       Util.rightTrim(argument),
                                       new Character(mode) },
                        collisionUserId);
            } else if (rc == 1) {
                /* lock already exists, but with another lock mode */
                throw new LockException(6, 
                        new Object[] { Util.rightTrim(owner),
                                       Util.rightTrim(name),
                                       Util.rightTrim(argument),
                                       new Character(mode) },
                        collisionUserId);
            } else if (rc == 64) {
                /* lock with same owner, mode and name already exists */
                throw new LockException(7, 
                        new Object[] { Util.rightTrim(owner),
                                       Util.rightTrim(name), 
                                       Util.rightTrim(argument),
                                       new Character(mode) },
                        collisionUserId);
            } else {
                cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 11, 
                    "Enqueue operation failed with error " +
                    "code \"" + rc + "\" when performing a lock operation: ", 
                    Args.set(owner, name, argument, new Character(mode),
                            getTextForReturncode(rc), new Integer(rc)).getArray(), ex);
                throw new TechnicalLockException(11,
                        new Object[] { Util.rightTrim(owner),
                                       Util.rightTrim(name), 
                                       Util.rightTrim(argument),
                                       new Character(mode),
                                       getTextForReturncode(rc), new Integer(rc) });
            }
        }
        if (loc.bePath())
        {
            loc.exiting("lock(String, String, String, char)");
        }
    }

	/**
	 * Places a lock with a given timeout.
     * Preconditions: The namespace "name" must have been reserved by the calling object.
     * Postconditions: Lock is created.
	 * @param owner                 The Owner Name, e.g. user id.
     * @param name                  The name of the "namespace".
	 * @param argument              Additional argument defining the lock entry.
	 * @param mode                  The mode of the lock entry.
     * @param timeout               The timeout to wait for the lock.
     * @throws LockException        If the lock can't be acquired at this moment, because a conflict to another owner exists..
	 * @throws TechnicalLockException   If any technical error occurs.
	 */
	public void lock(final String owner, final String name, final String argument, final char mode, final int timeout) 
	throws LockException, TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("lock(String, String, String, char, int)", Args.set(owner, name, argument, new Character(mode), new Integer(timeout)));
        }
        Util.checkParameter("owner", owner, 58, false);
        Util.checkParameter("name", name, 30, false);
        Util.checkParameter("argument", argument, 150, false);
        Util.checkMode(mode);
		// A timeout of 0 is accepted and passed on; only negative values are rejected, before any
		// enqueue call is made.
		if (timeout < 0)
		    throw new IllegalArgumentException("Timeout parameter is below zero");
		getClientAndUser();
        final EnquLocktableGranule[] granules = new EnquLocktableGranule[1];
        granules[0] = new EnquLocktableGranule(name, mode, argument);
		try {
            // Same request as the plain lock, plus the timeout and a null final argument.
            lockInterface.lockOpTimeout('1',
                                         0,
                                         true,
                                         "", // transactionId
										 owner,
                                         '2',
										 client,
										 user, 
										 "", // sessionId
										 "", // backupOwner
										 granules, 
                                         timeout,
                                         null);
		} catch (EnquException ex) {
			final int rc = ex.getReturnCode();
			final String collisionUserId = (ex instanceof EnquCollision) ? ((EnquCollision) ex).CollUserId : "Not known";
            if (rc == 2) {
                /* Conflict, lock not set */
                throw new LockException(5, 
                        new Object[] { Util.rightTrim(owner),
                                       Util.rightTrim(name),
                                       Util.rightTrim(argument),
                                       new Character(mode) },
                        collisionUserId);
            } else if (rc == 1) {
                /* lock already exists, but with another lock mode */
                throw new LockException(6, 
                        new Object[] { Util.rightTrim(owner),
                                       Util.rightTrim(name),
                                       Util.rightTrim(argument),
                                       new Character(mode) },
                        collisionUserId);
            } else if (rc == 64) {
                /* lock with same owner, mode and name already exists */
                throw new LockException(7, 
                        new Object[] { Util.rightTrim(owner),
                                       Util.rightTrim(name), 
                                       Util.rightTrim(argument),
                                       new Character(mode) },
                        collisionUserId);
            } else {
                cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 11, 
                    "Enqueue operation failed with error " +
                    "code \"" + rc + "\" when performing a lock operation: ", 
                    Args.set(owner, name, argument, new Character(mode),
                            getTextForReturncode(rc), new Integer(rc)).getArray(), ex);
                throw new TechnicalLockException(11,
                        new Object[] { Util.rightTrim(owner),
                                       Util.rightTrim(name), 
                                       Util.rightTrim(argument),
                                       new Character(mode),
                                       getTextForReturncode(rc), new Integer(rc) });
            }
		}
        if (loc.bePath())
        {
            loc.exiting("lock(String, String, String, char, int)");
        }
    }

	/**
     * Places or increments multiple locks.
	 * Preconditions: The namespaces (name) must have been reserved by the calling object.
     * Postconditions: Locks are created or incremented.
	 * @param owner The Owner name, e.g. user ID.
	 * @param name         	The namespace name array of lock entries.
	 * @param argument 		The argument array of lock entries.
	 * @param mode 			The lock modes array of lock entries.
     * @throws LockException    If one of the locks can´t be placed at this moment,
     *                          because of a problem with the lock purpose, e.g. a conflict with another
     *                          lock of a different owner.
	 * @throws TechnicalLockException If any technical error occurs.
	 */
	public void lock(final String owner, final String[] name, final String[] argument, final char[] mode)
	throws LockException, TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("lock(String, String[], String[], char[])", Args.set(owner, name, argument, mode));
        }
        Util.checkParameter("owner", owner, 58, false);
        Util.checkParameter("name", name, 30, false);
        Util.checkParameter("argument", argument, 150, false);
        Util.checkMode(mode);

		// The three arrays are combined index by index into granules, so unequal lengths would
		// index past the end of the shorter one; they are rejected before the enqueue call. The
		// third comparison follows from the first two.
		if (name.length != argument.length || name.length != mode.length || mode.length != argument.length) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("The parameters \"name\" (length=");
            buffer.append(name.length);
            buffer.append("), \"argument\" (length=");
            buffer.append(argument.length);
            buffer.append(") and \"mode\" (length=");
            buffer.append(mode.length);
            buffer.append(") have different lengths");
			throw new IllegalArgumentException(buffer.toString());
		}
		getClientAndUser();
		// With empty arrays of equal length an empty granule array is still sent to the enqueue
		// server.
		EnquLocktableGranule[] granules = new EnquLocktableGranule[name.length];
		for (int i = 0; i < name.length; i++) {
			granules[i] = new EnquLocktableGranule(name[i], mode[i], argument[i]);
		}
		try {
            lockInterface.lockOp('1',
                                  0,
                                  true,
                                  "", // transactionId
										owner,
                                  '2',
										client,
										user, 
										"", // sessionId
										"", // backupOwner
										granules);
		} catch (EnquException ex) {
			final int rc = ex.getReturnCode();
			final String collisionUserId = (ex instanceof EnquCollision) ? ((EnquCollision) ex).CollUserId : "Not known";
			// For multiple locks the exception names only the number of requested entries and the
			// owner, because the enqueue error does not tell which granule collided.
			if (rc == 2) {
                /* Conflict, lock not set */
                throw new LockException(8, 
                        new Object[] { new Integer(name.length),
                                       Util.rightTrim(owner) },
                        collisionUserId);
            } else if (rc == 1) {
                /* lock already exists, but with another lock mode */
                throw new LockException(9, 
                        new Object[] { new Integer(name.length),
                                       Util.rightTrim(owner) },
                        collisionUserId);
            } else if (rc == 64) {
                /* lock with same owner, mode and name already exists */
                throw new LockException(10, 
                        new Object[] { new Integer(name.length),
                                       Util.rightTrim(owner) },
                        collisionUserId);
            } else {
                cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 12,
                    "Enqueue operation failed with error code " +
                    "\"" + rc + "\" when performing a lock operation: ",
                    Args.set(new Integer(name.length), owner,
                        getTextForReturncode(rc), new Integer(rc)).getArray(), ex);
                throw new TechnicalLockException(12,
                        new Object[] { new Integer(name.length), 
                                       Util.rightTrim(owner), 
                                       getTextForReturncode(rc), new Integer(rc) });
            }
		}
        if (loc.bePath())
        {
            loc.exiting("lock(String, String[], String[], char[])");
        }
    }

	/**
     * Places or increments multiple locks with a given timeout.
	 * Preconditions: The namespaces (name) must have been reserved by the calling object.
     * Postconditions: Locks are created or incremented.
	 * @param owner The Owner name, e.g. user ID.
	 * @param name         	The namespace name array of lock entries.
	 * @param argument 		The argument array of lock entries.
	 * @param mode 			The lock modes array of lock entries.
     * @param timeout       The timeout to wait for all locks.
     * @throws LockException    If one of the locks can´t be placed at this moment,
     *                          because of a problem with the lock purpose, e.g. a conflict with another
     *                          lock of a different owner.
	 * @throws TechnicalLockException If any technical error occurs.
	 */
	public void lock(final String owner, final String[] name, final String[] argument, final char[] mode, final int timeout) 
	throws LockException, TechnicalLockException
	{
        if (loc.bePath())
        {
            loc.entering("lock(String, String[], String[], char[], int)", Args.set(owner, name, argument, mode, new Integer(timeout)));
        }
        Util.checkParameter("owner", owner, 58, false);
        Util.checkParameter("name", name, 30, false);
        Util.checkParameter("argument", argument, 150, false);
        Util.checkMode(mode);

		if (name.length != argument.length || name.length != mode.length || mode.length != argument.length) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("The parameters \"name\" (length=");
            buffer.append(name.length);
            buffer.append("), \"argument\" (length=");
            buffer.append(argument.length);
            buffer.append(") and \"mode\" (length=");
            buffer.append(mode.length);
            buffer.append(") have different lengths");
			throw new IllegalArgumentException(buffer.toString());
		}
		getClientAndUser();
		final EnquLocktableGranule[] granules = new EnquLocktableGranule[name.length];
		for (int i = 0; i < name.length; i++) {
			granules[i] = new EnquLocktableGranule(name[i], mode[i], argument[i]);
		}
		try {
            lockInterface.lockOpTimeout('1',
				                         0,
				                         true,
				                         "", // transactionId
								owner,
							 	         '2',
										 client,
										 user, 
										 "", // sessionId
										 "", // backupOwner
										 granules, 
										 timeout,
				                         null);
		} catch (EnquException ex) {
			final int rc = ex.getReturnCode();
			final String collisionUserId = (ex instanceof EnquCollision) ? ((EnquCollision) ex).CollUserId : "Not known";
			if (rc == 2) {
                /* Conflict, lock not set */
                throw new LockException(8, 
                        new Object[] { new Integer(name.length),
                                       Util.rightTrim(owner) },
                        collisionUserId);
            } else if (rc == 1) {
                /* lock already exists, but with another lock mode */
                throw new LockException(9,
                        new Object[] { new Integer(name.length),
                                       Util.rightTrim(owner) },
                        collisionUserId);
			} else if (rc == 64) {
                /* lock with same owner, mode and name already exists */
                throw new LockException(10,
                        new Object[] { new Integer(name.length),
                                       Util.rightTrim(owner) },
                        collisionUserId);
            } else {
                // Unlike the other multi-lock path, this call passes name.length and rc as
                // primitives, relying on autoboxing.
                cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 12,
                    "Enqueue operation failed with error code \"" + rc + "\" when performing a lock operation: ",
                    Args.set(name.length, owner, getTextForReturncode(rc), rc).getArray(), ex);
                throw new TechnicalLockException(12,
                        new Object[] { new Integer(name.length), Util.rightTrim(owner), getTextForReturncode(rc), new Integer(rc) });
            }
		}
        if (loc.bePath())
        {
            loc.exiting("lock(String, String[], String[], char[], int)");
        }
    }

	/**
     * Decrements or releases a single lock.
     * Preconditions: The owner must have a lock on the namespace "name" of mode "mode".
     * Postconditions: Lock is decremented or removed, if counter reaches 0.
	 * @param owner 		The owner name of lock entry.
	 * @param name 			The namespace name of the lock entry.
	 * @param argument 		The argument of lock entry.
	 * @param mode 			The lock mode of entry.
	 * @param asynchronous 	The asynchronous flag indicates whether the Unlock operation is asynchronous (true) or synchronous (false). 
	 * @throws TechnicalLockException If any technical error occurs.
	 */
	public void unlock(final String owner, final String name, final String argument, final char mode, final boolean asynchronous) 
	throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("unlock(String, String, String, char, boolean)", Args.set(owner, name, argument, new Character(mode), new Boolean(asynchronous)));
        }
        Util.checkParameter("owner", owner, 58, false);
        Util.checkParameter("name", name, 30, false);
        Util.checkParameter("argument", argument, 150, false);
        Util.checkMode(mode);
		getClientAndUser();
        final EnquLocktableGranule[] granules = new EnquLocktableGranule[1];
        granules[0] = new EnquLocktableGranule(name, mode, argument);
		try {
            // Operation '2' decrements a lock count; an entry disappears only once its counter
            // reaches 0. Unlock failures are always treated as technical, with no conflict
            // mapping.
            lockInterface.lockOp('2',
                                  0,
                                  asynchronous,
                                  "", // transactionId
										owner,
                                  '2',
										client,
										user, 
										"", // sessionId
										"", // backupOwner
										granules);
		} catch (EnquException e) {
			final int rc = e.getReturnCode();
			cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 13, 
				"Enqueue operation failed with error " +
				"code \"" + rc + "\" when performing a lock operation: ", 
				Args.set(owner,	name, argument,	new Character(mode), 
				getTextForReturncode(rc), new Integer(rc)).getArray(), e);
			throw new TechnicalLockException(13,
					new Object[] { Util.rightTrim(owner),
                                   Util.rightTrim(name),
                                   Util.rightTrim(argument),
                                   new Character(mode),
								   getTextForReturncode(rc), new Integer(rc) });
		}
        if (loc.bePath())
        {
            loc.exiting("unlock(String, String, String, char, boolean)");
        }
    }

	/**
	 * Decrements or releases multiple locks.
     * Preconditions: The owner must have a lock on the namespaces "name" of modes "mode".
     * Postconditions: Locks are decremented or removed, if counter reaches 0.
	 * @param owner         The owner name, e.g. user id.
	 * @param name         	The namespace name array of lock entries.
	 * @param argument 		The argument array of lock entries.
	 * @param mode 			The lock modes array of lock entries.
	 * @param asynchronous 	The asynchronous flag indicates whether the Unlock operation is asynchronous (true) or synchronous (false). 
	 * @throws TechnicalLockException If any technical error occurs.
	 */
	public void unlock(final String owner, final String[] name, final String[] argument, final char[] mode, final boolean asynchronous) 
	throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("unlock(String, String[], String[], char[], boolean)", Args.set(owner, name, argument, mode, new Boolean(asynchronous)));
        }
        Util.checkParameter("owner", owner, 58, false);
        Util.checkParameter("name", name, 30, false);
        Util.checkParameter("argument", argument, 150, false);
        Util.checkMode(mode);

		if (name.length != argument.length || name.length != mode.length || mode.length != argument.length) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("The parameters \"name\" (length=");
            buffer.append(name.length);
            buffer.append("), \"argument\" (length=");
            buffer.append(argument.length);
            buffer.append(") and \"mode\" (length=");
            buffer.append(mode.length);
            buffer.append(") have different lengths");
			throw new IllegalArgumentException(buffer.toString());
		}
		getClientAndUser();
		EnquLocktableGranule[] granules = new EnquLocktableGranule[name.length];
		for (int i = 0; i < name.length; i++) {
			granules[i] = new EnquLocktableGranule(name[i], mode[i], argument[i]);
		}
		try {
            lockInterface.lockOp('2',
                                  0,
                                  asynchronous,
                                  "", // transactionId
										owner,
                                  '2',
										client,
										user, 
										"", // sessionId
										"", // backupOwner
										granules);
		} catch (EnquException e) {
			final int rc = e.getReturnCode();
			cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 14, 
				"Enqueue operation failed with error " +
				"code \"" + rc + "\" when performing a lock operation: ", 
				Args.set(name.length, owner, getTextForReturncode(rc), rc).getArray(), e);
			throw new TechnicalLockException(14,
					new Object[] { new Integer(name.length), Util.rightTrim(owner), getTextForReturncode(rc), new Integer(rc) });
		}
        if (loc.bePath())
        {
            loc.exiting("unlock(String, String[], String[], char[], boolean)");
        }
    }

	/**
     * Removes a single lock with all counts.
     * Preconditions: The owner must have a lock on the namespace "name" of mode "mode".
     * Postconditions: Lock entry is removed.
	 * @param owner         The owner name, e.g. user id.
	 * @param name 		    The namespace name of lock entry.
	 * @param argument 		The argument of lock entry.
	 * @param mode 			The lock mode of entry.
	 * @param asynchronous 	The asynchronous flag indicates whether the Unlock operation is asynchronous (true) or synchronous (false). 
	 * @throws TechnicalLockException If any technical error occurs.
	 */
	public void unlockAllCumulativeCounts(final String owner, final String name, final String argument, final char mode, final boolean asynchronous) 
	throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("unlockAllCumulativeCounts(String, String, String, char, boolean)", Args.set(owner, name, argument, new Character(mode), new Boolean(asynchronous)));
        }
        Util.checkParameter("owner", owner, 58, false);
        Util.checkParameter("name", name, 30, false);
        Util.checkParameter("argument", argument, 150, false);
        Util.checkMode(mode);
		getClientAndUser();
        final EnquLocktableGranule[] granules = new EnquLocktableGranule[1];
        granules[0] = new EnquLocktableGranule(name, mode, argument);
        try {
            // Operation 'R' removes the entry with all of its cumulative counts in one call,
            // instead of decrementing once.
            lockInterface.lockOp('R',
                                  0,
                                  asynchronous,
                                  "", // transactionId
										owner,
                                  '2',
										client,
										user, 
										"", // sessionId
										"", // backupOwner
										granules);
		} catch (EnquException e) {
			final int rc = e.getReturnCode();
			cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 15, 
				"Enqueue operation failed with error " +
				"code \"" + rc + "\" when performing a lock operation: ", 
					Args.set(owner,	name, argument,	new Character(mode), 
				getTextForReturncode(rc), new Integer(rc)).getArray(), e);
			throw new TechnicalLockException(15,
					new Object[] { Util.rightTrim(owner),
                                   Util.rightTrim(name),
                                   Util.rightTrim(argument),
                                   new Character(mode),
								   getTextForReturncode(rc), new Integer(rc) });
		}
        if (loc.bePath())
        {
            // The exit trace uses the name of unlock, not unlockAllCumulativeCounts, so trace
            // entries for both methods look alike.
            loc.exiting("unlock(String, String, String, char, boolean)");
        }
    }

	/**
	 * Removes multiple locks with all counts.
     * Preconditions: The owner must have a lock on the namespaces "name" of modes "mode".
     * Postconditions: Lock entries are removed.
	 * @param owner         The owner name, e.g. user id.
	 * @param name         	The namespace name array of lock entries.
	 * @param argument 		The argument array of lock entries.
	 * @param mode 			The lock modes array of lock entries.
	 * @param asynchronous 	The asynchronous flag indicates whether the Unlock operation is asynchronous (true) or synchronous (false). 
	 * @throws TechnicalLockException If any technical error occurs.
	 */
	public void unlockAllCumulativeCounts(final String owner, final String[] name, final String[] argument, final char[] mode, final boolean asynchronous) 
	throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("unlockAllCumulativeCounts(String, String[], String[], String[], char[], boolean)", Args.set(owner, name, argument, mode, new Boolean(asynchronous)));
        }
        Util.checkParameter("owner", owner, 58, false);
        Util.checkParameter("name", name, 30, false);
        Util.checkParameter("argument", argument, 150, false);
        Util.checkMode(mode);

		if (name.length != argument.length || name.length != mode.length || mode.length != argument.length) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append("The parameters \"name\" (length=");
            buffer.append(name.length);
            buffer.append("), \"argument\" (length=");
            buffer.append(argument.length);
            buffer.append(") and \"mode\" (length=");
            buffer.append(mode.length);
            buffer.append(") have different lengths");
			throw new IllegalArgumentException(buffer.toString());
		}
		getClientAndUser();
		EnquLocktableGranule[] granules = new EnquLocktableGranule[name.length];
		for (int i = 0; i < name.length; i++) {
			granules[i] = new EnquLocktableGranule(name[i], mode[i], argument[i]);
		}
		try {
            lockInterface.lockOp('R',
                                  0,
                                  asynchronous,
                                  "", // transactionId
										owner,
                                  '2',
										client,
							   	         user, 
							   	         "", // sessionId
							   	         "", // backupOwner
							    granules);
		} catch (EnquException e) {
			final int rc = e.getReturnCode();
			cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 17, 
				"Enqueue operation failed with error " +
				"code \"" + rc + "\" when performing a lock operation: ", 
				Args.set(name.length, owner, getTextForReturncode(rc), rc).getArray(), e);
			throw new TechnicalLockException(17,
					new Object[] { new Integer(name.length), Util.rightTrim(owner), getTextForReturncode(rc), new Integer(rc) });
		}
        if (loc.bePath())
        {
            loc.exiting("unlockAllCumulativeCounts(String, String[], String[], String[], char[], boolean)");
        }
    }

	/**
	 * Releases all locks of the provided owner.
     * Preconditions: none.
     * Postconditions: All Lock entries of the provided owner are removed.
	 * @param owner 		The owner name, e.g. user id.
	 * @param asynchronous 	The asynchronous flag indicates whether the Unlock all operation is asynchronous (true) or synchronous (false). 
	 * @throws TechnicalLockException If any technical error occurs.
	 */
	public void unlockAll(final String owner, final boolean asynchronous) 
	throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("unlockAll(String, boolean)", Args.set(owner, asynchronous));
        }
        Util.checkParameter("owner", owner, 58, false);
		getClientAndUser();
		try {
            // Operation '3' with a null granule array releases every lock of the owner; no name or
            // argument is checked because none is sent.
            lockInterface.lockOp('3',
                                  0,
                                  asynchronous,
                                  "", // transactionId
										owner,
                                  '2',
										client,
										user, 
										"", // sessionId
										"", // backupOwner
										null);
		} catch (EnquException e) {
			final int rc = e.getReturnCode();
			cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 19, 
				"Enqueue operation failed with error " +
				"code \"" + rc + "\" when performing a lock operation: ", 
				Args.set(owner, getTextForReturncode(rc), rc).getArray(), e);
			throw new TechnicalLockException(19, 
					new Object[] { Util.rightTrim(owner), getTextForReturncode(rc), new Integer(rc) });
		}
        if (loc.bePath())
        {
            loc.exiting("unlockAll(String, boolean)");
        }
    }

	/**
     * Releases all locks of the provided owner generically.
     * Preconditions: none.
     * Postconditions: All Lock entries of the provided owner name are removed.
	 * @param owner         The owner name, e.g. user id.
	 * @param asynchronous 	The asynchronous flag indicates whether the operation is asynchronous (true) or synchronous (false). 
	 * @throws TechnicalLockException If any technical error occurs.
	 */
	public void unlockAllGeneric(final String owner, final boolean asynchronous) 
	throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("unlockAllGeneric(String, boolean)", Args.set(owner, asynchronous));
        }
        Util.checkParameter("owner", owner, 58, false);
		getClientAndUser();
		try {
            // The generic release differs from unlockAll in three places: operation '4', the owner
            // also passed in the transactionId slot, and '3' instead of '2' as the sixth argument.
            lockInterface.lockOp('4',
                                  0,
                                  asynchronous,
                                  owner, // transactionId
								   owner,
								   '3',
								   client,
                                  user, 
                                  "", // sessionId,
                                  "", // backupOwner
                                  null);
		} catch (EnquException e) {
			final int rc = e.getReturnCode();
			// This shares message number 19 with unlockAll, so the two failures produce the same
			// message text.
			cat.logThrowable(500, loc, ResourceAccessor.getMessageClassName(), 19, 
				"Enqueue operation failed with error " +
				"code \"" + rc + "\" when performing a lock operation: ", 
				Args.set(owner, getTextForReturncode(rc), rc).getArray(), e);
			throw new TechnicalLockException(19,
					new Object[] { Util.rightTrim(owner), getTextForReturncode(rc), new Integer(rc) });
		}
        if (loc.bePath())
        {
            loc.exiting("unlockAllGeneric(String, boolean)");
        }
    }

	/**
     * Gets the list of existing lock entries in the enqueue container.
     * Preconditions: none.
     * Postconditions: none.
     * Consistency can't be guaranteed, i.e. the returned list can already be obsolete when reading the data.
	 * @param name          The lock name, empty ("") or null wildcards all.
	 * @param argument		The lock argument, empty ("") or null wildcards all.
	 * @return The array of all current lock entries. It returns null, if no lock exists.
	 * @throws TechnicalLockException If any technical error occurs.
	 */
	public LockEntry[] getLocks(String name, String argument) 
	throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("getLocks(String, String)", Args.set(name, argument));
        }
		LockEntryImpl[] result = null;
		
		// null is passed on as an empty string
		if (name == null) {
			// Null is replaced by the empty string before the call, so the enqueue layer never
			// receives null for name or argument; both act as wildcards.
			name = "";
		}
		if (argument == null) {
			argument = "";
		}
		
		try {
			// The list is filtered by the same default client and user that every lock request
			// uses.
			final EnquLocktableEntry[] enq = lockInterface.getList(client,
					user, name, argument);
			if (enq == null || enq.length == 0)
			{
				// No match is reported as null, not as an empty array, so callers must check for
				// null. This early return also skips the exit trace.
				return null;
			}
			result = new LockEntryImpl[enq.length];
			for (int i = 0; i < enq.length; i++) {
				final EnquLocktableEntry next = enq[i];
				// Owner, name and argument are right-trimmed because the enqueue entries may hold
				// padded values; only the first character of the mode string is kept.
				result[i] = new LockEntryImpl(Util.rightTrim(next.getOwner2()),
						Util.rightTrim(next.getName()), Util.rightTrim(next
								.getArg()), next.getUsecount2(), next
								.getMode().charAt(0));
			}
		} catch (EnquException e) {
			final int rc = e.getReturnCode();
			cat.logThrowable(
				500,
				loc,
				ResourceAccessor.getMessageClassName(),
				20,
				"Enqueue operation failed with error " +
				"code \"" + rc + "\" when performing a lock operation: ", 
					Args.set(name, argument, getTextForReturncode(rc), rc).getArray(), e);
			throw new TechnicalLockException(20,
					new Object[] { 
							Util.rightTrim(name),
							Util.rightTrim(argument),
							getTextForReturncode(rc), 
							new Integer(rc) });
		}
        if (loc.bePath())
        {
            loc.exiting("getLocks(String, String)");
        }
        return result;
	}
    
    /**
     * Reserves a namespace in the namespace store under a newly created unique owner name
     * from the enqueue container.
     * @param namespace The name of the namespace.
     * @param desc Description of this namespace.
     * @throws TechnicalLockException If any technical error occurs.
     */
    public void reserveNamespace(final String namespace, final String desc) throws TechnicalLockException {
        if (loc.bePath())
        {
            loc.entering("reserveNamespace(String, String)", Args.set(namespace, desc));
        }
        if (namespace == null) {
            throw new NullPointerException("The parameter \"namespace\" is null");
        }
        if (desc == null) {
            throw new NullPointerException("The parameter \"description\" is null");
        }
        // A fresh unique owner is created for every reservation, so two reservations never share
        // an owner. If creating it fails, nothing is stored in the namespace store.
        namespaceStore.reserveNamespace(
            namespace, desc, createUniqueOwner());
        if (loc.bePath())
        {
            loc.exiting("reserveNamespace(String, String)");
        }
    }
    
    /**
     * Returns the names of the reserved namespaces with their descriptions. 
     * @return The namespaces, or null if the namespace store returns no namespaces.
     */
    public String[][] getReservedNamespaces() {
        if (loc.bePath())
        {
            loc.entering("getReservedNamespaces()");
        }
        String[][] result = null;
        final Map namespaces = namespaceStore.getNamespaces();
        // The store is read once; result rows are filled in the store's iteration order, so the
        // order is not fixed.
        if (namespaces != null) {
            result = new String[namespaces.size()][];
            int pos = 0;
            for (Iterator it = namespaces.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                String[] values = (String[]) entry.getValue();
                // Store values are arrays where index 0 holds the description and index 1 the
                // owner; each row returned is {namespace, description}.
                result[pos++] = new String[] {(String) entry.getKey(), values[0]};
            }
        }
        if (loc.bePath())
        {
            loc.exiting("getReservedNamespaces()");
        }
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.sap.vmc.locking.admin.AdministrativeLocking#isRegisteredNamespace(java.lang.String)
     */
    public boolean isRegisteredNamespace(final String namespace) {
        if (loc.bePath())
        {
            loc.entering("isRegisteredNamespace()", Args.set(namespace));
        }
        if (namespace == null) {
            throw new NullPointerException("The parameter \"namespace\" is null");
        }
        final Map namespaces = namespaceStore.getNamespaces();
        final boolean retValue = namespaces != null && namespaces.containsKey(namespace);
        if (loc.bePath())
        {
            loc.exiting("isRegisteredNamespace()", new Boolean(retValue));
        }
        return retValue;
    }
    
    /* (non-Javadoc)
     * @see com.sap.vmc.locking.admin.AdministrativeLocking#getOwnerForNamespace(java.lang.String)
     */
    public String getOwnerForNamespace(final String namespace) {
        if (loc.bePath())
        {
            loc.entering("getOwnerForNamespace(String)", Args.set(namespace));
        }
        if (namespace == null) {
            throw new NullPointerException("The parameter \"namespace\" is null");
        }
        String retValue = null;
        final Map namespaces = namespaceStore.getNamespaces();
        final String[] values = namespaces == null ? null : (String[]) namespaces.get(namespace);
        if (values != null) {
            // Index 1 of the stored array is the owner set by reserveNamespace; null is returned
            // for unknown namespaces.
            retValue = values[1];
        }
        if (loc.bePath())
        {
            loc.exiting("getOwnerForNamespace(String)", retValue);
        }
        return retValue;
    }

    /**
     * Deletes all namespaces from the namespace store.
     * @throws TechnicalLockException If any technical error occurs.
     */
    public void deleteNamespace() throws TechnicalLockException 
    {
        if (loc.bePath())
        {
            loc.entering("deleteNamespace()");
        }
        // This removes every namespace from the store; the lock entries in the enqueue server are
        // left alone.
        namespaceStore.deleteNamespace();
        if (loc.bePath())
        {
            loc.exiting("deleteNamespace()");
        }
    }

    /**
     * Deletes the namespace given as parameter from the namespace store.
     * @param namespace The name of the namespace to be deleted.
     * @throws TechnicalLockException If any technical error occurs.
     */
    public void deleteNamespace(final String namespace) throws TechnicalLockException 
    {
        if (loc.bePath())
        {
            loc.entering("deleteNamespace(String)", Args.set(namespace));
        }
        if (namespace == null) {
            throw new NullPointerException("The parameter \"namespace\" is null");
        }
        namespaceStore.deleteNamespace(namespace);
        if (loc.bePath())
        {
            loc.exiting("deleteNamespace(String)");
        }
    }

    /**
     * Converts a given return code into the concerning string.
     * @param rc The return code.
     * @return The text for the return code.
     */
    private String getTextForReturncode(final int rc) {
        // Only 4, 8 and 16 have their own text; every other code, including the conflict codes
        // handled by the callers, maps to "unknown return code".
        if (rc == 4) {
            return INVALID_REQUEST_DATA;
        } else if (rc == 8) {
            return RC_INTERNAL_ERROR;
        } else if (rc == 16) {
            return RC_TABLE_OVERFLOW;
       } else {
            return RC_UNKNOWN;
        }
    }
    
    /**
     * Keeps the default client and user id; nothing is retrieved.
     */
    private void getClientAndUser() {
    }
    
}
