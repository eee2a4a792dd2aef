package com.sap.vmc.session.rfc;

import static com.sap.vmc.util.rfc.AdminRfc.call;
import static com.sap.vmc.util.rfc.AdminRfc.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;

import org.junit.Test;

/** Session administration through the RFC server: list and delete. */
public class SessionsAdminTest {

    /** A session made through the session facade has no type: it is no RFC session, so removable. */
    @Test
    public void storedSessionIsListedAndDeleted() throws Exception {
        SessionManager manager = SessionManagerFactory.getInstance();
        Session session = manager.getSession(true);
        session.getSessionData("admin", true).setAttribute("key", "value");
        manager.store(session);
        String id = session.getId();

        // row finds the SESSIONS row whose SESSION_ID is this id and gives its REMOVABLE field.
        assertEquals("X", row(call("SessionsAdmin", "SESSIONS"), "SESSIONS", "SESSION_ID", id, "REMOVABLE"));
        call("SessionsAdmin", "DEL_SESSION_ID=" + id);
        assertFalse(call("SessionsAdmin", "SESSIONS").items.toString().contains(".SESSION_ID=" + id + ","));
    }

    @Test
    public void anUnknownSessionToDeleteStillGivesTheListing() throws Exception {
        SessionManager manager = SessionManagerFactory.getInstance();
        Session session = manager.getSession(true);
        manager.store(session);

        // An unknown id to delete does not fail the call (call asserts a RETURN), and the listing
        // asked for in the same call still comes back.
        assertNotNull(row(call("SessionsAdmin", "DEL_SESSION_ID=UNKNOWN", "SESSIONS"), "SESSIONS", "SESSION_ID", session.getId(), "REMOVABLE"));
    }
}
