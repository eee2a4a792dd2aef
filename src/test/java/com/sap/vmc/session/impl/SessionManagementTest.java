package com.sap.vmc.session.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.sap.vmc.dataexchange.BindException;
import com.sap.vmc.dataexchange.impl.ContainerImpl;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;

import org.junit.After;
import org.junit.Test;

/** The "SessionManagement" service: sessions of the kernel's contexts, stored in shared closures. */
public class SessionManagementTest {

    private final SessionManager manager = SessionManagerFactory.getInstance();

    @After
    public void leaveContext() {
        // Leaves the current session and the kernel context so that the next test starts with
        // neither.
        manager.clearCurrentSession();
        SapSession.attach(null);
    }

    @Test
    public void theSessionOfAContextKeepsItsDataFromRequestToRequest() throws Exception {
        // Each test attaches its own context key, so it never finds a session stored by another
        // test.
        SapSession.attach("session-test-1");
        Session session = manager.getSession(true);
        session.getSessionData("app").setAttribute("count", Integer.valueOf(1));
        manager.store(session);
        // Clearing the current session makes the next getSession read the stored one, as a new
        // request would.
        manager.clearCurrentSession();

        Session again = manager.getSession(false);
        assertEquals(session.getId(), again.getId());
        assertEquals(Integer.valueOf(1), again.getSessionData("app").getAttribute("count"));

        SapSession.attach("session-test-2");
        // A context with no stored session gives null when creation is not asked for.
        manager.clearCurrentSession();
        assertNull(manager.getSession(false));
    }

    @Test
    public void aSessionWhoseTimeoutIsOverIsInvalidatedAndRemoved() throws Exception {
        SapSession.attach("session-test-3");
        manager.store(manager.getSession(true, 1, null));
        manager.clearCurrentSession();
        Thread.sleep(20);

        // The session is still handed out after its timeout; only handleCurrentSessionTimeout
        // invalidates and removes it.
        Session session = manager.getSession(false);
        manager.handleCurrentSessionTimeout();
        assertFalse(session.isValid());
        assertFalse(manager.isSessionAvailable(session.getId()));
        manager.clearCurrentSession();
        assertNull(manager.getSession(false));
    }

    @Test
    public void aDataExchangeContainerIsBoundByItsIdUntilItsOwnersEnd() throws Exception {
        SapSession.attach("session-test-4");
        SessionImpl owner = (SessionImpl) manager.getSession(true);
        ContainerImpl container = (ContainerImpl) owner.getContainer("out", true);
        assertSame(container, owner.getContainer("out", false));
        assertNull(owner.getContainer("other", false));

        manager.clearCurrentSession();
        SapSession.attach("session-test-5");
        SessionImpl binder = (SessionImpl) manager.getSession(true);
        // The container is bound from another context by its id alone.
        binder.bind("in", container.getId(), true);
        assertEquals(container.getId(), ((ContainerImpl) binder.getContainer("in", false)).getId());
        try {
            // An id that names no container throws BindException.
            binder.bind("in", "no such container", false);
            fail("bound a container that does not exist");
        } catch (BindException expected) {
        }

        // The container outlives its owner while it is bound: the count is 1 after the owner ends
        // and 0 after the binder ends.
        owner.invalidate();
        assertEquals(1, bindCount(container));
        binder.invalidate();
        assertEquals(0, bindCount(container));
    }

    private static int bindCount(ContainerImpl container) {
        // The administration info is kept in a shared closure under the container id; copy() gives
        // a snapshot of the count.
        ContainerImpl.AdministrationInfo info = (ContainerImpl.AdministrationInfo)
            ContainerImpl.ADMIN_SHARING_DOMAIN.getCopyOnlySharedClosure(container.getId()).copy();
        assertNotNull(info);
        return info.bindCount;
    }
}
