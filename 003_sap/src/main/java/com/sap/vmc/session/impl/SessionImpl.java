package com.sap.vmc.session.impl;

import com.sap.vmc.dataexchange.BindException;
import com.sap.vmc.dataexchange.Container;
import com.sap.vmc.dataexchange.impl.ContainerImpl;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionData;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.event.SessionInvalidationReason;
import com.sap.vmc.session.persistence.SessionStorageException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A session: the session data of each application that used it, stored as one object by the
 * session stores. Metadata and manager are handed in after loading (SessionController).
 */
public class SessionImpl implements Session, SessionController, Serializable, LoggingConstants {

    private static final long serialVersionUID = 1L;

    private static final Location location = Location.getLocation(SessionImpl.class);

    private final String id;

    /** Map from application name to its SessionDataImpl. */
    private final Map appData = new HashMap();

    /** Map from name to the session's ContainerImpl (data exchange containers). */
    private final Map containers = new HashMap();

    /**
     * Valid is serialized, so an invalidated session that was stored loads as invalid.
     */
    private boolean valid = true;

    private boolean bigSession;

    /**
     * Transient, so a loaded session starts clean. activate and passivate clear it too.
     */
    private transient boolean dirty;

    /**
     * Metadata and manager are transient and must be set again after every load.
     */
    private transient SessionMetaData metaData;

    private transient SessionManager manager;

    public SessionImpl(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public SessionMetaData getMetaData() {
        return metaData;
    }

    public SessionData getSessionData(String appName) {
        return getSessionData(appName, true);
    }

    public synchronized SessionData getSessionData(String appName, boolean create) {
        SessionDataImpl data = (SessionDataImpl) appData.get(appName);
        // An invalid session creates nothing and returns null for an unknown application.
        if (data == null && create && valid) {
            data = new SessionDataImpl(this, appName);
            appData.put(appName, data);
            // A change marks the session dirty, so that it is stored again.
            dirty = true;
        }
        return data;
    }

    public synchronized String[] getAppNames() {
        return (String[]) appData.keySet().toArray(new String[appData.size()]);
    }

    /**
     * The session's data exchange container of that name; a new one when asked for.
     */
    public synchronized Container getContainer(String name, boolean create) {
        ContainerImpl container = (ContainerImpl) containers.get(name);
        if (container == null && create && valid) {
            container = ContainerImpl.create();
            containers.put(name, container);
            dirty = true;
        }
        return container;
    }

    /**
     * Makes the container with the id bindID the session's container of that name.
     */
    public synchronized void bind(String name, String bindID, boolean getOwnership) throws BindException {
        // The new binding is made before the old one is released, so a failing bind leaves the old
        // container in place.
        ContainerImpl container = ContainerImpl.bind(bindID, getOwnership);
        ContainerImpl old = (ContainerImpl) containers.put(name, container);
        if (old != null) {
            old.release();
        }
        dirty = true;
    }

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        invalidate(SessionInvalidationReason.MANUAL);
    }

    /**
     * Tells the lifecycle listeners, then invalidates the data of all applications and gives the
     * bindings of its containers back.
     */
    void invalidate(SessionInvalidationReason reason) {
        // A call on a session already invalid does nothing, so listeners are told once.
        if (!valid) {
            return;
        }
        // Listeners are told before anything is cleared, so they still see the data. Only a
        // SessionManagerImpl fires, so without a manager nobody is told.
        if (manager instanceof SessionManagerImpl) {
            ((SessionManagerImpl) manager).fireSessionInvalidating(this, reason);
        }
        Object[] data;
        synchronized (this) {
            // A copy of the data objects, so entries removed from appData meanwhile by
            // invalidate(SessionDataImpl) do not disturb the loop.
            data = appData.values().toArray();
        }
        for (int i = 0; i < data.length; i++) {
            ((SessionDataImpl) data[i]).invalidateInternal(reason);
        }
        synchronized (this) {
            for (Iterator it = containers.values().iterator(); it.hasNext();) {
                ((ContainerImpl) it.next()).release();
            }
            containers.clear();
            appData.clear();
            // The session turns invalid only after it is emptied. Marking it dirty gets it stored,
            // and SessionManagerImpl.store then reports it deleted.
            valid = false;
            dirty = true;
        }
    }

    /**
     * The data of one application was invalidated: it leaves the session.
     */
    synchronized void invalidate(SessionDataImpl data) {
        appData.remove(data.appName);
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    void setDirty() {
        dirty = true;
    }

    public boolean isBigSession() {
        return bigSession;
    }

    public void setBigSession(boolean bigSession) {
        this.bigSession = bigSession;
    }

    public void store() {
        try {
            manager.store(this);
        } catch (SessionStorageException ex) {
            // A store failure is traced, not thrown to the caller.
            location.traceThrowableT(500, "Cannot store session " + id, ex);
        }
    }

    public void setMetaData(SessionMetaData metaData) {
        this.metaData = metaData;
    }

    public void setSessionManager(SessionManager manager) {
        this.manager = manager;
    }

    /**
     * The data loaded with the session is no longer new.
     */
    public synchronized void activate() {
        for (Iterator it = appData.values().iterator(); it.hasNext();) {
            ((SessionDataImpl) it.next()).setNotNew();
        }
        // A freshly loaded session counts as unchanged until something changes it.
        dirty = false;
    }

    public void passivate() {
        dirty = false;
    }

    /**
     * A timeout of one application's data widens the session's timeouts.
     */
    void setTimeOut(long timeout) {
        // Without metadata, as while the session is stored, the timeout is ignored.
        if (metaData == null) {
            return;
        }
        // A negative max or min counts as unset, so the first timeout sets both. Example: with
        // both at -1, timeout 600000 sets max and min to 600000. A later 300000 lowers only the
        // min.
        if (timeout > metaData.getMaxTimeout() || metaData.getMaxTimeout() < 0) {
            metaData.setMaxTimeout(timeout);
        }
        if (timeout < metaData.getMinTimeout() || metaData.getMinTimeout() < 0) {
            metaData.setMinTimeout(timeout);
        }
    }

    void notifyTimeoutChanged(SessionDataImpl data, long oldValue, long newValue) {
        trace("timeout of {0} changed from {1} to {2}", data.appName, new Long(oldValue), new Long(newValue));
    }

    void notifyDataInvalidating(SessionDataImpl data, SessionInvalidationReason reason) {
        trace("data of {0} is invalidated ({1})", data.appName, reason, null);
    }

    void notifyDataInvalidated(String appName, SessionInvalidationReason reason) {
        trace("data of {0} was invalidated ({1})", appName, reason, null);
    }

    void notifyAttributeAdded(SessionDataImpl data, String name, Object value) {
        trace("{0}: attribute {1} added", data.appName, name, null);
    }

    void notifyAttributeReplaced(SessionDataImpl data, String name, Object oldValue, Object value) {
        trace("{0}: attribute {1} replaced", data.appName, name, null);
    }

    void notifyAttributeRead(SessionDataImpl data, String name, Object value) {
        trace("{0}: attribute {1} read", data.appName, name, null);
    }

    void notifyAttributeMissed(SessionDataImpl data, String name) {
        trace("{0}: attribute {1} missed", data.appName, name, null);
    }

    void notifyAttributeRemoved(SessionDataImpl data, String name, Object value) {
        trace("{0}: attribute {1} removed", data.appName, name, null);
    }

    private void trace(String msg, Object arg0, Object arg1, Object arg2) {
        // The message is built only when debug tracing is on. Callers with fewer arguments pass
        // null for the rest.
        if (location.beDebug()) {
            location.debugT("Session <" + id + ">: " + msg, new Object[] {arg0, arg1, arg2});
        }
    }

    public String toString() {
        return "SessionImpl [id=<" + id + ">, valid=<" + valid + ">, bigSession=<" + bigSession
            + ">, data=<" + appData + ">]";
    }
}
