package com.sap.vmc.locking.admin;

import com.sap.vmc.locking.LockException;
import com.sap.vmc.locking.LockingConstants;
import com.sap.vmc.locking.TechnicalLockException;

/*
 * The administrative locking API can be used by administrator 
 * personnel to manage the locks in the system. The interface can
 * be used to remove existing locks and to acquire new locks on behalf
 * of other users.
 * It also contains means to reserve namespaces (or lock prefixes) 
 * to specified owners.
 */
public interface AdministrativeLocking extends LockingConstants {

  /**
   * Character an owner argument may carry to match many owners, as accepted by the unlock methods
   * documented with "full or wildcard" owners.
   */
  public static final char OWNER_WILDCARD_CHARACTER = '*';

  /**
   * Upper bound on an owner name's length; names built or passed by callers are expected to fit
   * within it.
   */
  public static final int MAX_OWNER_LENGTH = 58;

  /**
   * @return the names of the existing owners
   *
   * @throws TechnicalLockException if there is a technical problem
   *    while communicating with the locking service
   */
  public String[] getExistingOwners() throws TechnicalLockException;

  /**
   * Creates a new unique name for an owner.
   *
   * @return the name of the new owner
   *
   * @throws TechnicalLockException if there is a technical problem
   * while communicating with the locking service
   */
  public String createUniqueOwner() throws TechnicalLockException;


  // LOCK (no wildcards allowed as name)
  /**
   * Acquires a lock on the owner's behalf. Only the specified owner
   * will be able to release the lock, or unlock all locks of that
   * owner.
   * In case a lock cannot be acquired, an exception is thrown.
   * @param namespace the lock namespace identifying the system
   * or subsystem using the locking service
   * @param name name of the resource being locked
   * @param owner locking client
   * @param mode locking mode (MODE_EXCLUSIVE or MODE_SHARED))
   * @throws LockException in case the lock cannot be acquired
   * @throws TechnicalLockException if there is a technical problem
   * while communicating with the locking service
   */
  public void lock(String namespace, String name, String owner, char mode)
      throws LockException, TechnicalLockException;

  /**
   * Acquires a lock on the owner's behalf. Only the specified owner
   * will be able to release the lock, or unlock all locks of that
   * owner.
   * The caller will be blocked on the locking operation until the
   * specified timeout is reached.
   * In case a lock cannot be acquired within the given timeout
   * period, an exception will be thrown.
   * @param namespace the lock namespace identifying the system
   * or subsystem using the locking service
   * @param name name of the resource being locked
   * @param owner locking client
   * @param mode locking mode (MODE_EXCLUSIVE or MODE_SHARED))
   * @param timeout time to wait for acquiring the lock
   * @throws LockException in case the lock cannot be acquired
   * within specified timeout
   * @throws TechnicalLockException if there is a technical problem
   * while communicating with the locking service
   */

  public void lock(String namespace, String name, String owner, char mode, int timeout)
      throws LockException, TechnicalLockException;


  /**
   * Locks many resources at once.
   * @param namespace the lock namespace identifying the system
   * or subsystem using the locking service
   * @param names array of names of the resources to lock
   * @param owners array of lock owners
   * @param modes array of lock modes (MODE_EXCLUSIVE or MODE_SHARED))
   * @throws LockException in case a requested lock cannot be acquired
   * @throws TechnicalLockException if there is a technical problem
   * while communicating with the locking service
   */
  public void lock(String namespace, String[] names, String[] owners, char[] modes)
          throws LockException, TechnicalLockException;

  /**
   * Locks many resources at once. The caller will be blocked on the locking operation
   * until the specified timeout is reached.
   * @param namespace the lock namespace identifying the system
   * or subsystem using the locking service
   * @param names array of names of the resources to lock
   * @param owners array of owner identities
   * @param modes array of lock modes (MODE_EXCLUSIVE or MODE_SHARED))
   * @param timeout time to wait for acquiring the lock
   * @throws LockException in case a requested lock cannot be acquired
   * within specified timeout
   * @throws TechnicalLockException if there is a technical problem
   * while communicating with the locking service
   */
  public void lock(String namespace, String[] names, String[] owners, char[] modes, int timeout)
          throws LockException, TechnicalLockException;

  // UNLOCK methods
  
  /**
   * Releases a previously acquired lock of specified mode(s) on behalf of
   * the specified locking client.
   * @param namespace the lock namespace identifying the system
   * or subsystem using the locking service
   * @param name name of the locked resource or wildcard
   * @param owner owner identity (full or wildcard)
   * @param mode locking mode
   * @param generic if true then lock prefix unlocking
   * @throws TechnicalLockException if there is a technical problem
   * while communicating with the locking service
   */
  public void unlock(String namespace, String name, String owner, char mode, boolean generic)
      throws TechnicalLockException;


  /**
   * Releases many previously acquired locks at once.
   *
   * @param namespace the lock namespace identifying the system
   * @param names locked resource names
   * @param owners respective owner names
   * @param modes respective locking modes
   * @param generic if true then lock prefix unlocking
   *
   * @exception TechnicalLockException technical problem with Locking Service
   */
  public void unlock(String namespace, String[] names,
                     String[] owners, char[] modes, boolean generic)
      throws TechnicalLockException;


  // UNLOCK (cumulative locks) methods

  /**
   * Releases all cumulative counts of a previously acquired lock
   * of specified mode(s) on behalf of the specified locking client.
   * @param namespace the lock namespace identifying the system
   * or subsystem using the locking service
   * @param name name of the locked resource or wildcard
   * @param owner owner identity (full or wildcard)
   * @param mode locking mode
   * @param generic if true then lock prefix unlocking
   * @throws TechnicalLockException if there is a technical problem
   * while communicating with the locking service
   */
  public void unlockAllCumulativeCounts(
      String namespace, String name, String owner, char mode, boolean generic)
      throws TechnicalLockException;


  /**
   * Releases all cumulative counts of many previously acquired locks at once.
   *
   * @param namespace the lock namespace identifying the system
   * @param names locked resource names
   * @param owners respective owner names
   * @param modes respective locking modes
   * @param generic if true then lock prefix unlocking
   *
   * @exception TechnicalLockException technical problem with Locking Service
   */
  public void unlockAllCumulativeCounts(
      String namespace, String[] names, String[] owners, char[] modes, boolean generic)
      throws TechnicalLockException;


  /**
   * Unlocks all locks of the given owner.
   * Use this method with care.
   *
   * @param owner owner identity
   * @param onlyShared unlock only shared locks if true
   *
   * @exception TechnicalLockException technical problem with Locking Service
   */
  public void unlockAll(String owner, boolean onlyShared)
      throws TechnicalLockException;


  // UNLOCK generic methods
  
  /**
   * Releases all previously acquired locks of the specified owner.
   * 
   * @param owner owner identity (full or wildcard)
   * @param onlyShared unlock only shared locks if true,
   * unlock both shared and exclusive locks, if false
   * @throws TechnicalLockException if there is a technical problem
   * while communicating with the locking service
   */
  public void unlockAllGeneric( String owner, boolean onlyShared)
    throws TechnicalLockException;


  // RETRIEVAL methods

  /**
   * Retrieves the lock entries of the given namespace and owner.
   * @param namespace the lock namespace identifying the system
   * or subsystem using the locking service
   * @param ownerName locking client
   * @return LockEntry objects with the requested lock descriptions
   * @throws TechnicalLockException if there is a technical problem
   * while communicating with the locking service
   */

  public LockEntry[] getLocks(String namespace, String ownerName)
      throws TechnicalLockException;



  // management
  /**
   * Stores access information about the specified
   * namespace and its owner.
   * @param namespace the namespace to be registered
   * @param owner the owner of the namespace
   * @throws TechnicalLockException thrown if the reservation cannot be done
   */
  public void reserveNamespace(String namespace, String owner)
    throws TechnicalLockException;

  /**
   * @param namespace the namespace to be queried
   * @return the owner of the namespace
   */
  public String getOwnerForNamespace(String namespace);
  
  /**
   * @param namespace the namespace to be queried
   * @return true if the namespace is registered
   */
  public boolean isRegisteredNamespace(String namespace);


  /**
   * Deletes a particular reserved namespace.
   * 
   * @param namespace the reserved namespace to be deleted
   * @throws TechnicalLockException thrown if deletion cannot be done
   */
  public void deleteNamespace(String namespace)
      throws TechnicalLockException;

  /**
   * Deletes all namespace reservations.
   * 
   * @throws TechnicalLockException thrown if deletion cannot be done
   */
  public void deleteNamespace()
      throws TechnicalLockException;
  
  /**
   * @return the namespaces reservation information 
   * as a two dimentional array of Strings. 
   * First dimension is the entry, and second is 
   * array containing 2 elements <br>
   * 		Namespace name<br>
   * 		Owner<br>
   */
  public String[][] getReservedNamespaces();	
}
