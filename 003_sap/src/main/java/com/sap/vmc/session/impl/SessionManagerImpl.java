package com.sap.vmc.session.impl;

import com.sap.vmc.logging.Location;
import com.sap.vmc.session.CurrentSession;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.event.SessionDeletionListener;
import com.sap.vmc.session.event.SessionInvalidationReason;
import com.sap.vmc.session.event.SessionLifecycleAdapter;
import com.sap.vmc.session.event.SessionLifecycleEvent;
import com.sap.vmc.session.persistence.SessionStorageException;
import com.sap.vmc.session.persistence.SessionStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The session manager of the "SessionManagement" service: finds the session of the current
 * request through its store (the one associated with the request, else a new one), stores it at
 * the end of the request and removes sessions whose timeout is over.
 */
public class SessionManagerImpl implements SessionManager, CurrentSession.SessionAccessor, LoggingConstants {

    private static final Location location = Location.getLocation(SessionManagerImpl.class);

    /** Timeout (ms) of a session asked for without one; negative: never. */
    private static final long DEFAULT_TIMEOUT = -1;

    private final SessionStore store;

    private final List lifecycleListeners = new ArrayList();

    private final List deletionListeners = new ArrayList();

    public SessionManagerImpl(SessionStore store) {
        this.store = store;
    }

    public Session getSession(boolean create) throws SessionStorageException {
        return getSession(create, DEFAULT_TIMEOUT, null);
    }

    /**
     * Returns the session being processed, else loads the one associated with the request, else
     * (if <code>create</code>) creates one of the given type and timeout (ms).
     */
    public Session getSession(boolean create, long timeout, String type) throws SessionStorageException {
        // An invalid current session is not returned. The lookup falls through to the associated
        // one or a new one.
        Session session = store.getCurrentSession();
        if (session != null && session.isValid()) {
            return session;
        }
        String sessionId = store.getAssociatedSessionID();
        if (sessionId != null) {
            // A null from the store leads to a new session when create is set.
            session = store.load(sessionId, this);
            if (session != null) {
                finishLoadedSession(session);
                return session;
            }
        }
        if (!create) {
            return null;
        }
        sessionId = store.generateSessionId(type);
        // A failure to get an id throws, since a null return means "no session, none created".
        if (sessionId == null) {
            throw new SessionStorageException("No session id could be generated.");
        }
        // A new session fires no sessionLoaded; only loaded sessions do.
        SessionImpl newSession = new SessionImpl(sessionId);
        SessionMetaDataImpl metaData = new SessionMetaDataImpl(sessionId, type, store.getUserName(), timeout);
        // Marked in use until store() clears it.
        metaData.setInUse(true);
        newSession.setMetaData(metaData);
        newSession.setSessionManager(this);
        store.setCurrentSession(newSession);
        location.debugT("getSession", "Created session <{0}>.", new Object[] {sessionId});
        return newSession;
    }

    /**
     * Makes a session the store loaded the one being processed and tells the lifecycle
     * listeners.
     */
    void finishLoadedSession(Session session) {
        ((SessionController) session).setSessionManager(this);
        // Metadata of another implementation is not marked in use.
        SessionMetaData metaData = session.getMetaData();
        if (metaData instanceof SessionMetaDataImpl) {
            ((SessionMetaDataImpl) metaData).setInUse(true);
        }
        // The session is current before the listeners are told, so they see it as current.
        store.setCurrentSession(session);
        // The listeners are copied under the lock and called without it.
        SessionLifecycleAdapter[] listeners = getLifecycleListeners();
        SessionLifecycleEvent evt = new SessionLifecycleEvent(this);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].sessionLoaded(evt, session);
        }
    }

    void fireSessionInvalidating(Session session, SessionInvalidationReason reason) {
        SessionLifecycleAdapter[] listeners = getLifecycleListeners();
        SessionLifecycleEvent evt = new SessionLifecycleEvent(this);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].sessionInvalidating(evt, session, reason);
        }
    }

    public Session getCurrenProcessingSession() {
        return store.getCurrentSession();
    }

    public String getOnlySessionId() {
        Session session = store.getCurrentSession();
        // Prefers the current session's id. Without one it falls back to the id associated with
        // the request, which may be null.
        return (session != null) ? session.getId() : store.getAssociatedSessionID();
    }

    public void clearCurrentSession() {
        store.setCurrentSession(null);
    }

    /**
     * Loads a session and makes it the one being processed; null if it cannot be loaded.
     */
    public Session load(String sessionId) {
        try {
            Session session = store.load(sessionId, this);
            if (session != null) {
                finishLoadedSession(session);
            }
            return session;
        } catch (SessionStorageException ex) {
            // A failure is traced and gives null, like a session that does not exist.
            location.traceThrowableT(500, "Cannot load session " + sessionId, ex);
            return null;
        }
    }

    /**
     * Loads a session for reading, without making it the current one.
     */
    public Session loadSilently(SessionMetaData metaData) throws SessionStorageException {
        // Not made current, not marked in use, and no listeners told.
        Session session = store.load(metaData, this);
        if (session != null) {
            ((SessionController) session).setSessionManager(this);
        }
        return session;
    }

    /**
     * Stores the session (an invalid one is removed) and records the access.
     */
    public void store(Session session) throws SessionStorageException {
        SessionMetaData metaData = session.getMetaData();
        // The access is recorded and the session leaves use before it is stored. Other metadata
        // implementations are left as they are.
        if (metaData instanceof SessionMetaDataImpl) {
            ((SessionMetaDataImpl) metaData).touch();
            ((SessionMetaDataImpl) metaData).setInUse(false);
        }
        store.store(session, this);
        // An invalidated session is reported deleted only after the store call returns.
        if (!session.isValid()) {
            fireSessionDeleted(session.getId());
        }
    }

    /**
     * Invalidates the session (the current one, else the one loaded from the store, if it can be
     * loaded) and removes it; nothing without a session.
     */
    public void delete(SessionMetaData metaData) throws SessionStorageException {
        if (metaData == null) {
            return;
        }
        Session current = store.getCurrentSession();
        // The current session is used only when its id matches. Otherwise the session is loaded
        // from the store.
        if (current == null || !current.getId().equals(metaData.getSessionId())) {
            try {
                current = loadSilently(metaData);
            } catch (SessionStorageException ex) {
                location.traceThrowableT(500, "Cannot load session " + metaData.getSessionId(), ex);
                // A session that cannot be loaded is still removed. Only its invalidation and the
                // lifecycle listeners are skipped.
                current = null;
            }
        }
        if (current instanceof SessionImpl) {
            ((SessionImpl) current).invalidate(SessionInvalidationReason.MANUAL);
        }
        // The removal goes by metadata, even when nothing could be invalidated.
        store.remove(metaData, this);
        fireSessionDeleted(metaData.getSessionId());
    }

    public SessionMetaData getSessionMetaData(String sessionId) throws SessionStorageException {
        return store.getSessionMetaData(sessionId);
    }

    public SessionMetaData getCurrentSessionMetaData() throws SessionStorageException {
        Session session = store.getCurrentSession();
        if (session != null) {
            return session.getMetaData();
        }
        String sessionId = store.getAssociatedSessionID();
        return (sessionId == null) ? null : store.getSessionMetaData(sessionId);
    }

    public SessionMetaData[] getAllSessionMetaData() throws SessionStorageException {
        return store.getAllSessionMetaData();
    }

    public long getSize(SessionMetaData metaData) {
        return store.getSize(metaData);
    }

    public boolean isSessionAvailable(String sessionId) {
        return store.isSessionAvailable(sessionId);
    }

    /**
     * Removes the stored sessions whose timeout is over, and those that the store finds
     * inconsistent and removable. A big session is handled by the VM that holds it.
     */
    public void handleTimeouts() {
        SessionMetaData[] all;
        try {
            // The store is prepared before the metadata is read for the consistency checks.
            store.prepareStorageForConsistencyCheck();
            all = store.getAllSessionMetaData();
        } catch (SessionStorageException ex) {
            location.traceThrowableT(500, "Cannot read the sessions for the timeout check.", ex);
            return;
        }
        // One timestamp for the whole pass, so all sessions are judged against the same time.
        long now = System.currentTimeMillis();
        for (int i = 0; i < all.length; i++) {
            SessionMetaData metaData = all[i];
            boolean expired = metaData instanceof SessionMetaDataImpl
                && ((SessionMetaDataImpl) metaData).isExpired(now);
            // Stale means inconsistent and removable at once. Inconsistent alone is kept.
            boolean stale = !store.isSessionConsistent(metaData) && store.isSessionRemovable(metaData);
            if (!expired && !stale) {
                continue;
            }
            // An expired big session goes to the store's own handling. A stale one is removed here
            // even when big.
            if (metaData.isBigSession() && !stale) {
                store.treatBigSessionTimeout(metaData, this);
                continue;
            }
            // A failing removal is traced and the loop goes on with the next session.
            try {
                location.debugT("handleTimeouts", "Removing session <{0}>.", new Object[] {metaData.getSessionId()});
                store.remove(metaData, this);
                fireSessionDeleted(metaData.getSessionId());
            } catch (SessionStorageException ex) {
                location.traceThrowableT(500, "Cannot remove session " + metaData.getSessionId(), ex);
            }
        }
    }

    /**
     * Invalidates and removes the current session if its timeout is over.
     */
    public void handleCurrentSessionTimeout() {
        Session session = store.getCurrentSession();
        // Null or a session of another class is left alone.
        if (!(session instanceof SessionImpl)) {
            return;
        }
        SessionMetaData metaData = session.getMetaData();
        if (metaData instanceof SessionMetaDataImpl
            && ((SessionMetaDataImpl) metaData).isExpired(System.currentTimeMillis())) {
            ((SessionImpl) session).invalidate(SessionInvalidationReason.TIMEOUT);
            // Invalidation precedes removal, so the listeners are told even if the removal fails.
            // Removal here goes by id.
            try {
                store.remove(session.getId(), this);
                fireSessionDeleted(session.getId());
            } catch (SessionStorageException ex) {
                location.traceThrowableT(500, "Cannot remove session " + session.getId(), ex);
            }
        }
    }

    public int getMaxSessionSize() {
        return store.getMaxSessionSize();
    }

    public void setMaxSessionSize(int maxSessionSize) {
        store.defineMaxSessionSize(maxSessionSize);
    }

    public synchronized void addSessionLifecycleListener(SessionLifecycleAdapter listener) {
        lifecycleListeners.add(listener);
    }

    public synchronized void addDeletionListener(SessionDeletionListener listener) {
        deletionListeners.add(listener);
    }

    /**
     * A copy taken under the lock, so callers iterate it without holding the lock.
     */
    private synchronized SessionLifecycleAdapter[] getLifecycleListeners() {
        return (SessionLifecycleAdapter[]) lifecycleListeners.toArray(new SessionLifecycleAdapter[lifecycleListeners.size()]);
    }

    private void fireSessionDeleted(String sessionId) {
        SessionDeletionListener[] listeners;
        synchronized (this) {
            // Listeners are called outside the lock. One added meanwhile is told from the next
            // deletion on.
            listeners = (SessionDeletionListener[]) deletionListeners.toArray(new SessionDeletionListener[deletionListeners.size()]);
        }
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].sessionDeleted(sessionId);
        }
    }

    // CurrentSession.SessionAccessor

    public com.sap.vmc.session.Session getCurrentSession() {
        return store.getCurrentSession();
    }

    public String getCurrentSessionId() {
        // Same fallback as getOnlySessionId: the current session's id, else the associated id,
        // possibly null.
        return getOnlySessionId();
    }
}
