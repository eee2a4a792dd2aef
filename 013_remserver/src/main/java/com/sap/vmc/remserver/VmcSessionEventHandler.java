package com.sap.vmc.remserver;

import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.events.VmcEventHandler;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.session.SapSessionException;
import com.sap.vmc.krn.statistic.Statistic;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.event.SessionLifecycleAdapter;
import com.sap.vmc.session.event.SessionLifecycleEvent;
import com.sap.vmc.session.jco.JcoSessionController;
import com.sap.vmc.session.jco.JcoSessionControllerFactory;
import com.sap.vmc.session.persistence.SessionStorageException;

/**
 * Receives VMC session events from the kernel and delegates them to
 * <code>SessionManager</code> and if necessary to <code>JcoSessionController</code>.
 */
public class VmcSessionEventHandler implements VmcEventHandler {

    /* traces */
    private static final Location LOG = Location.getLocation(VmcSessionEventHandler.class);

    
    /* delegate for saving and removing sessions */
    private static SessionManager sessionManager = SessionManagerFactory.getInstance();
    /* delegate for loading and storing the JCo connection states of a session */
    private static JcoSessionController jcoController = JcoSessionControllerFactory.getInstance();
    
    /** The session type set on a session's meta data before the session is deleted or
     * invalidated by this handler.
     */
    public static final String MANIPULATED_SESSION_TYPE = "MANIPULATED_TYPE";

    static {
        // register listener to restore the JCo connection states of a loaded RFC session
        sessionManager.addSessionLifecycleListener(new JcoSessionListener());
    }

    /**
     * Creates a <code>VmcSessionEventHandler</code> and registers it for the incoming
     * VMC session events (delete 1, load 64, save 128, timeout check 1024).
     */
    VmcSessionEventHandler() {
        // Registers this handler once per event code; these four codes are the ones run acts on,
        // and any other code reaching run falls to the default branch.
        VmcEventContainer.registerEventHandler(this, 1);
        VmcEventContainer.registerEventHandler(this, 64);
        VmcEventContainer.registerEventHandler(this, 128);
        VmcEventContainer.registerEventHandler(this, 1024);
    }

    /**
     * Receives VMC session events from the kernel and delegates them to
     * <code>SessionManager</code> and if necessary to <code>JcoSessionController</code>. 
     * <br>
     * The events received are:
     * <ul>
     * <li>load session (64)<br>
     * Clears the current session of the session manager.
     * </li>
     * <li>save session (128)<br>
     * Passivates the JCO connection states of a valid session and stores the
     * session after a java request has been processed.
     * </li>
     * <li>delete session (1)<br>
     * Forces immediate removal of a session and all attached JCO connection states.
     * </li>
     * <li>connection timeout check (1024)<br>
     * Lets the session manager handle a timed out session.
     * </li>
     * </ul>
     */
    public void run(int event) {
        // The load and save branches are bracketed by begin/end statistic calls with matching ids;
        // keep each pair's ids equal when adding branches.
        switch (event) {
            case 64:
                Statistic.beginVmcStat(1);
                loadSession();
                Statistic.endVmcStat(1);
                break;
            case 128:
                Statistic.beginVmcStat(2);
                saveSession();
                Statistic.endVmcStat(2);
                break;
            case 1:
                deleteSession();
                // deleteSession returns normally when no key or ID is found and catches failures
                // of the session work, so these debug checks run after every delete event.
                RFCDispatcher.checkStopDebug();
                JacContext.checkStopDebug();
                break;
            case 1024:
                checkSessionTimeout();
                break;
            default:
                // ignore all other VMC events.
            break;    
        }
    }

    /**
     * Removes the Java and the kernel session from the session table. If the session 
     * is an RFC session, its JCO connection states are removed.
     */
    private void deleteSession() {
       final String subloc = "deleteSession";
        LOG.debugT(subloc, "Looking up associated RFC Java session.");
        
        // read the session key, which is the reference to the Java session, from the session table
        String sessionKey = SapSession.readSessionKey();
        // Without a session key there is nothing to look up or remove; the kernel gets an error
        // text and neither the Java session nor the session table is touched.
        if (sessionKey == null) {
            String msg = "Found no session key in kernel session table.";
            VmcEventContainer.setVmErrTxt(msg);
            LOG.debugT(subloc, msg);
            return;
        }
        
        // The ID is only checked for presence; the lookup and table cleanup below use the session
        // key.
        String sessionId = SapSession.readJavaSessionId();
        if (sessionId == null) {
            String msg = "Found no Java session ID in kernel session table.";
            VmcEventContainer.setVmErrTxt(msg);
            LOG.debugT(subloc, msg);
            return;
        }

        // Throwable is caught so that a failure in JCo removal or session deletion still lets the
        // session table entry below be removed.
        try {
            // read type of the session from Java session's meta data
            SessionMetaData metaData = sessionManager.getSessionMetaData(sessionKey);
            if (metaData == null) {
                LOG.debugT(subloc, "Found no meta data for session with key <{0}>.", Args.set(sessionKey));
            } else {
                // Only RFC sessions are deleted here; a null type throws NullPointerException,
                // which the Throwable handler below turns into an error text.
                if (!metaData.getType().equals("RFC")) {
                    LOG.debugT(subloc, "Associated session with key <{0}> is not of type RFC.", 
                        Args.set(sessionKey));
                } else {           
                    LOG.debugT(subloc, "Deleting RFC session with key <{0}>.", Args.set(sessionKey));
                    // Connection states are removed while the type is still RFC, and the type is
                    // switched to MANIPULATED_TYPE before delete, so delete never sees an
                    // RFC-typed session.
                    jcoController.removeAllSesssionConnectionStates(metaData);
                    // mark the session as manipulated before deleting it
                    metaData.setType(MANIPULATED_SESSION_TYPE);
                    sessionManager.delete(metaData);
                    LOG.debugT(subloc, "Deleted RFC session with key <{0}>.", Args.set(sessionKey));
                }
            }
        } catch (Throwable t) {
            // if the removal of a session fails, we log it, set the error text and go on
            LOG.catching(subloc, t);
            VmcEventContainer.setVmErrTxt(t.toString());
        }
        // Runs whether the Java-side deletion succeeded, failed or found no meta data.
        LOG.debugT(subloc, "Verifying the session table.");
        try {
            if (SapSession.sessionKeyValid(sessionKey)) {
                SapSession.deleteSessionEntry(sessionKey);
                LOG.debugT(subloc, "Removed session table entry <{0}>,", Args.set(sessionKey));
            }
        } catch (SapSessionException se) {
            // A SapSessionException is only traced as a warning; unlike the failures above it sets
            // no error text.
            LOG.warningT(subloc, "Invalid session key <{0}>", Args.set(sessionKey));
        }
    }

    /**
     * Clears the current session of the session manager. If debug tracing is
     * enabled, the ID of the cleared session is traced.
     */
    private void loadSession() {
       final String subloc = "loadSession";
        // The session ID is read only when debug tracing is on, and before clearCurrentSession,
        // since it names the session that is cleared.
        boolean debug = LOG.beDebug();
        String sessionId = null;
        if (debug) {
            Session session = sessionManager.getCurrenProcessingSession();
            if (session != null) {
                sessionId = session.getId();
            }
        }
        sessionManager.clearCurrentSession();
        if (debug && sessionId != null) {
            LOG.debugT(subloc, "Cleared current session <{0}>.", Args.set(sessionId));
        }
        
    }

    /**
     * Saves the state of the current session at the end of the request processing.
     * If the session is valid, its JCo connection states are passivated before the
     * session is stored in the session storage. Afterwards the connection states of
     * a still valid big session are restored.
     */
    private void saveSession() {
       final String subloc = "saveSession";
        Session session = null;
        try {
            // A storage failure here is only traced; session stays null and the whole save is
            // skipped.
            session = sessionManager.getSession(false);
        } catch (SessionStorageException ssException) {
            LOG.catching(subloc, ssException);
        }
        if (session != null) {
            LOG.debugT(subloc, "Storing data of session <{0}>.", Args.set(session.getId()));
            // Only valid sessions are passivated, but invalid ones are still stored below.
            if (session.isValid()) {
                // passivate the JCo sessions
                jcoController.passivateCurrentVMConnectionStates(session);
            }

            // store the session. If this fails and the session has meta data, the
            // session's type is changed to 'MANIPULATED' and the session is invalidated.
            try {
                sessionManager.store(session);
                LOG.debugT(subloc, "Stored data of session <{0}>.", Args.set(session.getId()));
            } catch (SessionStorageException ssException) {
                LOG.catching(subloc, ssException);
                SessionMetaData metaData = session.getMetaData();
                // Without meta data a failed store leaves the session valid, so the restore step
                // below may still run for it.
                if (metaData != null) {
                    // at first change session type, then invalidate the session
                    LOG.debugT(subloc, "Invalidating session <{0}>.", Args.set(session.getId()));
                    metaData.setType(MANIPULATED_SESSION_TYPE);
                    session.invalidate();
                    LOG.debugT(subloc, "Invalidated session <{0}>.", Args.set(session.getId()));
                }
            }
            // restore the JCo sessions to the controller if (and only if) the session is still valid
            // after storing it and is a big session
            if (session.isValid() &&  session.isBigSession()) {
                jcoController.restoreSessionConnectionStates(session);
            }
        } // no current session -> ignore!
    }

    /**
     * If the kernel session is attached in private mode, switches to private mode
     * and lets the SessionManager handle the timeout of the current session.
     */
    private void checkSessionTimeout() {
        // The timeout event is ignored unless the kernel session is attached in private mode.
        if (SapSession.inPrivateModeAttached()) {
            SapSession.setPrivateMode(true);
            sessionManager.handleCurrentSessionTimeout();
        }
    }    

    /**
     * Listener class to handle additional JCo connection states.
     * Restores them when an RFC session has been loaded.
     */
    private static class JcoSessionListener extends SessionLifecycleAdapter {
        /**
         * Restores the JCo connection states of a loaded session of type RFC.
         * 
         * @param session the session that has been loaded just now.
         */
        public void sessionLoaded(SessionLifecycleEvent evt, Session session) {
            // Only RFC sessions get their states restored on load; a session without meta data
            // would raise NullPointerException here.
            if ("RFC".equals(session.getMetaData().getType())) {
                jcoController.restoreSessionConnectionStates(session);
            }
        }
    }
}
