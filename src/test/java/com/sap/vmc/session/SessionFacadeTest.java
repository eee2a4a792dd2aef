package com.sap.vmc.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.jco.JcoSessionControllerFactory;

import org.junit.Test;

/**
 * The session facades as the RFC container uses them: the session manager
 * of the service "SessionManagement" creates the session of the call, and
 * CurrentSession, the application's wrapper and the data areas see it.
 */
public class SessionFacadeTest {

    @Test
    public void sessionOfTheCallIsTheCurrentOne() throws Exception {
        SessionManager manager = com.sap.vmc.session.admin.SessionManagerFactory.getInstance();
        com.sap.vmc.session.admin.Session session = manager.getSession(true, -1L, "RFC");
        assertEquals(session.getId(), CurrentSession.getSessionId());
        assertEquals(session.getId(), CurrentSession.getSession().getId());
        session.getSessionData("app", true).setAttribute("key", "value");
        assertEquals("value", manager.getSession(false).getSessionData("app").getAttribute("key"));

        SessionManagerFactory wrapper = (SessionManagerFactory) SessionManagerFactory.getInstance();
        assertEquals(session.getId(), wrapper.getSessionId());
        assertEquals("RFC", wrapper.getSessionMetaData().getType());
        assertNull(wrapper.getSessionMetaData("no such session"));
        assertNotNull("the JCo sessions library registers its controller", JcoSessionControllerFactory.getInstance());
    }

}
