package com.sap.vmc.session.event;

/**
 * Why a session or a session data area is invalidated.
 */
public final class SessionInvalidationReason {

    /** invalidated by the application */
    public static final SessionInvalidationReason MANUAL = new SessionInvalidationReason("MANUAL");

    /** invalidated because the timeout has passed */
    public static final SessionInvalidationReason TIMEOUT = new SessionInvalidationReason("TIMEOUT");

    private final String name;

    /**
     * Private, so MANUAL and TIMEOUT are the only instances and can be compared with ==.
     */
    private SessionInvalidationReason(String name) {
        this.name = name;
    }

    /**
     * Gives the constant's name, "MANUAL" or "TIMEOUT".
     */
    public String toString() {
        return name;
    }
}
