package com.sap.vmc.session.admin;

import com.sap.vmc.dataexchange.BindException;
import com.sap.vmc.dataexchange.Container;

/**
 * A session as the session management and its stores handle it: the
 * application data areas by name, its meta data and its state.
 */
public interface Session extends com.sap.vmc.session.Session {

    /**
     * The metadata the stores keep apart from the session, so it can be listed and removed without
     * loading it.
     */
    public SessionMetaData getMetaData();

    /**
     * @return the data area of the application, or null if it has none
     */
    public SessionData getSessionData(String appName);

    /**
     * @param create whether a missing data area is created
     * @return the data area of the application, or null if it has none and
     *         create is false
     */
    public SessionData getSessionData(String appName, boolean create);

    /**
     * @return the names of the applications that have a data area
     */
    public String[] getAppNames();

    /**
     * @return false once the session has been invalidated
     */
    public boolean isValid();

    /**
     * Afterwards isValid returns false, and using the data throws SessionInvalidatedException.
     */
    public void invalidate();

    /**
     * @return true if the session has changed since it was loaded
     */
    public boolean isDirty();

    /**
     * @return true if the session is too big for the shared store
     */
    public boolean isBigSession();

    /**
     * Stores the session through its session manager.
     */
    public void store();

    /**
     * @param create whether a missing container is created
     * @return the data exchange container of that name, or null
     */
    public Container getContainer(String name, boolean create);

    /**
     * Binds the data exchange container of that name to the given binding.
     *
     * @param getOwnership whether the session takes the container over
     */
    public void bind(String name, String bindID, boolean getOwnership) throws BindException;
}
