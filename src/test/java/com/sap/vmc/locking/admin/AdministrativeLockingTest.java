package com.sap.vmc.locking.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sap.vmc.locking.LockException;
import com.sap.vmc.locking.LockingConstants;

import org.junit.Test;

/**
 * The administrative locking as the transport's and the trace import's lock
 * managers use it: AdministrativeLockingFactory loads the implementation
 * named in it, and a lock held by one owner collides with another owner.
 */
public class AdministrativeLockingTest {

    @Test
    public void lockOfAnotherOwnerCollides() throws Exception {
        AdministrativeLocking locking = AdministrativeLockingFactory.createFactory().get();
        String first = locking.createUniqueOwner();
        String second = locking.createUniqueOwner();
        locking.lock(first, "TEST:object", "key", LockingConstants.MODE_EXCLUSIVE);
        try {
            locking.lock(second, "TEST:object", "key", LockingConstants.MODE_EXCLUSIVE);
            fail();
        } catch (LockException expected) {
        }
        LockEntry[] locks = locking.getLocks("TEST:object", "*");
        assertEquals(1, locks.length);
        assertEquals(first, locks[0].getOwner());
        assertEquals(LockingConstants.MODE_EXCLUSIVE, locks[0].getMode());
        locking.unlockAll(first, false);
        locking.lock(second, "TEST:object", "key", LockingConstants.MODE_EXCLUSIVE);
        locking.unlockAll(second, false);
    }
}
