package com.sap.vmc.remserver;

import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.events.VmcEventHandler;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;

/**
 * Receives the kernel's test event (256, the event without an action that the
 * basic RFC checks raise) and logs each one, so that the event path from the
 * kernel into the VM can be checked. Started by RemServer with
 * -Dvmc.remserver.test.events=on.
 */
public class TestEventHandler implements VmcEventHandler {

    private static final Location LOG = Location.getLocation(TestEventHandler.class);

    /** The kernel's test event. */
    static final int TEST_EVENT = 256;

    private int received = 0;

    TestEventHandler() {
        // Registering in the constructor means that creating the handler is enough for it to
        // receive events.
        VmcEventContainer.registerEventHandler(this, TEST_EVENT);
    }

    public void run(int event) {
        // The count only numbers the log lines and is never reset.
        received++;
        LOG.infoT("test event {0} received ({1} so far)", Args.set(event, received));
    }
}
