package com.sap.vmc.locking.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.locking.LockException;
import com.sap.vmc.locking.Locking;
import com.sap.vmc.locking.LockingFactory;
import com.sap.vmc.locking.admin.AdministrativeLocking;
import com.sap.vmc.locking.admin.AdministrativeLockingFactory;
import com.sap.vmc.locking.admin.LockEntry;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManagerFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The "Locking" library over the administrative locking and the enqueue server: the locks of one
 * owner (the session, else the thread) conflict with those of another.
 */
public class LockingTest {

    @BeforeClass
    public static void reserveNamespace() throws Exception {
        AdministrativeLocking admin = AdministrativeLockingFactory.createFactory().get();
        assertFalse(admin.isRegisteredNamespace("LOCKTEST"));
        admin.reserveNamespace("LOCKTEST", "locking test");
    }

    @Test
    public void anExclusiveLockRefusesOtherOwnersUntilItIsReleased() throws Exception {
        Locking locking = LockingFactory.get("LOCKTEST");
        assertEquals("LOCKTEST", locking.getNamespace());
        locking.lock("TABLE", "ROW1", 'E');
        assertFalse(lockedByOtherOwner("ROW1"));
        LockEntry[] locks = AdministrativeLockingFactory.createFactory().get().getLocks("LOCKTEST:TABLE", "ROW1");
        assertEquals(1, locks.length);
        locking.unlock("TABLE", "ROW1", 'E');
        assertTrue(lockedByOtherOwner("ROW1"));
    }

    @Test
    public void theLocksOfASessionGoWhenTheSessionIsInvalidated() throws Exception {
        SapSession.attach("locking-test");
        try {
            Session session = SessionManagerFactory.getInstance().getSession(true);
            LockingFactory.get("LOCKTEST").lock("TABLE", "ROW2", 'E');
            assertFalse(lockedByOtherOwner("ROW2"));
            session.invalidate();
            assertTrue(lockedByOtherOwner("ROW2"));
        } finally {
            SessionManagerFactory.getInstance().clearCurrentSession();
            SapSession.attach(null);
        }
    }

    /** Whether another owner gets the lock. */
    private static boolean lockedByOtherOwner(String argument) throws Exception {
        AdministrativeLocking admin = AdministrativeLockingFactory.createFactory().get();
        String owner = admin.createUniqueOwner();
        try {
            admin.lock(owner, "LOCKTEST:TABLE", argument, 'E');
        } catch (LockException refused) {
            return false;
        }
        admin.unlockAll(owner, false);
        return true;
    }
}
