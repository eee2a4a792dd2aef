package com.sap.vmc.session.event;

import java.util.EventObject;

/**
 * A change in the life of a session; its source is the session manager.
 */
public class SessionLifecycleEvent extends EventObject {

    /**
     * The source is the session manager; EventObject rejects a null source with
     * IllegalArgumentException.
     */
    public SessionLifecycleEvent(Object source) {
        super(source);
    }
}
