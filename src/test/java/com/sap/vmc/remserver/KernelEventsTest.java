package com.sap.vmc.remserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.session.SapSession;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * Kernel events through the event container to the handlers that RemServer registers with it.
 */
public class KernelEventsTest {

    @Test(timeout = 20000)
    public void deleteEventRemovesTheSessionOfItsContext() throws Exception {
        ServerSocket s = new ServerSocket(0);
        // The port is set before the container starts; the probe socket is closed so the container
        // can bind it.
        System.setProperty("vmc.krn.events.port", String.valueOf(s.getLocalPort()));
        s.close();
        Thread container = new Thread(new VmcEventContainer.Container());
        container.setDaemon(true);
        container.start();
        // Constructed only for their effect on the event container; none is kept.
        new VmcSessionEventHandler();
        new VmcCompileEventHandler();
        new VmcGCEventHandler();

        // The entry is created while attached to context EVENTS_TEST. Detaching in finally keeps
        // later code off that context.
        SapSession.attach("EVENTS_TEST");
        String key;
        try {
            key = SapSession.getSessionKey(1);
            SapSession.createSessionEntry(key, 1);
            SapSession.setJavaSessionId("J" + key);
        } finally {
            SapSession.attach(null);
        }
        assertTrue(SapSession.sessionKeyValid(key));

        // The GC and compile events must not remove the session; removal is expected only after
        // event 1.
        VmcEventContainer.raiseEvent(VmcGCEventHandler.GC_EVENT, null, "EVENTS_TEST");
        VmcEventContainer.raiseEvent(VmcCompileEventHandler.COMPILE_EVENT, null, "EVENTS_TEST");
        VmcEventContainer.raiseEvent(1, null, "EVENTS_TEST");
        // Events are delivered on another thread, so this polls every 50 ms; the test timeout
        // bounds the wait.
        while (SapSession.sessionKeyValid(key))
            Thread.sleep(50);
        assertFalse(SapSession.sessionKeyValid(key));
    }
}
