package com.sap.vmc.locking.admin;

/**
 * A lock held in the lock table (LockEntryImpl holds its owner, name, argument, mode and count).
 */
public interface LockEntry {
}
