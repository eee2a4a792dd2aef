package com.sap.vmc.locking.admin;

/**
 * A lock held in the lock table.
 */
public interface LockEntry {

    public String getOwner();

    public String getName();

    public String getArgument();

    /**
     * @return the lock mode (see LockingConstants)
     */
    public char getMode();

    /**
     * @return how often the owner holds the lock
     */
    public int getCount();
}
