package com.sap.vmc.locking.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.conn.jco.AbapException;
import com.sap.vmc.RFCContainer.Call;
import com.sap.vmc.RFCContainer.Handler;
import com.sap.vmc.RFCContainer.HandlerContext;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.locking.LockException;
import com.sap.vmc.locking.Locking;
import com.sap.vmc.locking.LockingFactory;
import com.sap.vmc.locking.admin.AdministrativeLocking;
import com.sap.vmc.locking.admin.AdministrativeLockingFactory;
import com.sap.vmc.locking.admin.LockEntry;
import com.sap.vmc.remserver.RemServer;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManagerFactory;
import com.sap.vmc.util.rfc.AdminRfc;

import java.io.File;
import java.io.FileWriter;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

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
        // The namespace must not be registered yet, and it is reserved once for all tests of the
        // class.
        assertFalse(admin.isRegisteredNamespace("LOCKTEST"));
        admin.reserveNamespace("LOCKTEST", "locking test");
    }

    @Test
    public void anExclusiveLockRefusesOtherOwnersUntilItIsReleased() throws Exception {
        Locking locking = LockingFactory.get("LOCKTEST");
        assertEquals("LOCKTEST", locking.getNamespace());
        // 'E' is an exclusive lock, which another owner must not get.
        locking.lock("TABLE", "ROW1", 'E');
        // False means the probe owner was refused.
        assertFalse(lockedByOtherOwner("ROW1"));
        // The administrative view keys locks by "namespace:table".
        LockEntry[] locks = AdministrativeLockingFactory.createFactory().get().getLocks("LOCKTEST:TABLE", "ROW1");
        assertEquals(1, locks.length);
        locking.unlock("TABLE", "ROW1", 'E');
        assertTrue(lockedByOtherOwner("ROW1"));
    }

    @Test
    public void theLocksOfASessionGoWhenTheSessionIsInvalidated() throws Exception {
        // With a session attached, the lock belongs to the session instead of the thread.
        SapSession.attach("locking-test");
        try {
            Session session = SessionManagerFactory.getInstance().getSession(true);
            LockingFactory.get("LOCKTEST").lock("TABLE", "ROW2", 'E');
            assertFalse(lockedByOtherOwner("ROW2"));
            session.invalidate();
            assertTrue(lockedByOtherOwner("ROW2"));
        } finally {
            // The session is detached in finally so the thread does not carry it into other tests.
            SessionManagerFactory.getInstance().clearCurrentSession();
            SapSession.attach(null);
        }
    }

    /** Locks ROW3 for the session of its call. */
    public static class LockingHandler implements Handler {
        public void init(HandlerContext context) {
        }

        public void handleRequest(Call call) throws AbapException {
            try {
                call.getLocalSessionData();
                LockingFactory.get("LOCKTEST").lock("TABLE", "ROW3", 'E');
            } catch (Exception e) {
                // Any failure, a refused lock included, goes back to the caller as the ABAP
                // exception LOCKED.
                throw new AbapException("LOCKED", e.toString());
            }
        }

        public void destroy() {
        }
    }

    /** Each RFC connection has a session of its own, which the kernel deletes (event 1) when the connection ends. */
    @Test(timeout = 30000)
    public void theLocksOfASessionGoWhenTheKernelDeletesIt() throws Exception {
        File defs = File.createTempFile("rfm_definition", ".properties");
        defs.deleteOnExit();
        FileWriter w = new FileWriter(defs);
        // The definition file maps the function TEST_LOCK to the handler class.
        w.write("TEST_LOCK=" + LockingHandler.class.getName() + "\n");
        w.close();
        System.setProperty("vmc.rfccontainer.rfmDefFile", defs.getPath());
        ServerSocket s = new ServerSocket(0);
        int eventsPort = s.getLocalPort();
        s.close();
        System.setProperty("vmc.krn.events.port", String.valueOf(eventsPort));
        System.setProperty("vmc.remserver.classes", "com.sap.vmc.krn.events.VmcEventContainer$Container");
        Thread remServer = new Thread(new Runnable() {
            public void run() {
                RemServer.main(new String[0]);
            }
        });
        // As a daemon thread the RemServer does not keep the JVM alive after the tests.
        remServer.setDaemon(true);
        remServer.start();
        // The loop polls until the events port accepts connections, that is, until RemServer is
        // up.
        for (;;) {
            try {
                new Socket("127.0.0.1", eventsPort).close();
                break;
            } catch (ConnectException e) {
                Thread.sleep(50);
            }
        }
        Thread.sleep(200);
        // Each call runs on a connection of its own and locks ROW3 exclusively. The second call
        // gets the lock only after the kernel has deleted the first call's session, and its locks
        // with it.
        AdminRfc.call("TEST_LOCK");
        AdminRfc.call("TEST_LOCK");
    }

    /** Whether another owner gets the lock. */
    private static boolean lockedByOtherOwner(String argument) throws Exception {
        AdministrativeLocking admin = AdministrativeLockingFactory.createFactory().get();
        // A fresh owner per probe, so the probe never shares an owner with the lock it tests.
        String owner = admin.createUniqueOwner();
        try {
            admin.lock(owner, "LOCKTEST:TABLE", argument, 'E');
        } catch (LockException refused) {
            return false;
        }
        // The probe lock is released again so that it does not block the tests that follow.
        admin.unlockAll(owner, false);
        return true;
    }
}
