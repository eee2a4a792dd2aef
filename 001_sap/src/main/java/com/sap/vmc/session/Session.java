package com.sap.vmc.session;

/**
 * A session as the applications see it: the container of the session data
 * that survives the single request.
 */
public interface Session {

    /**
     * @return ID of this session
     */
    public String getId();
}
