package com.sap.vmc.session.jco.impl;

import com.sap.conn.jco.session.JCoSession;
import com.sap.conn.jco.session.JCoSessionContainer;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionData;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.admin.SessionManagerFactory;
import com.sap.vmc.session.admin.SessionMetaData;
import com.sap.vmc.session.jco.JcoSessionController;
import com.sap.vmc.session.jco.JcoSessionControllerFactory;

/**
 * Utility class for initializing the JCO session management for the current VM and for
 * restoring connection states of session. The session data and in particular JCO
 * connection states will be stored in the following manner: the JCO connection state is
 * under the ATTRIBUTE with name JCO_CONNECTIONS_ATTR in the DATA_AREA where the data
 * about the JCO is kept. So the full name is:
 * <DATA_AREA>/<JCO_CONNECTIONS_ATTR>
 *   
 */
public class JcoSessionControllerImpl implements JcoSessionController {
	// field for trace/log messages.
	Location LOG = Location.getLocation(JcoSessionControllerImpl.class);
	// the name of the area where the data for the JCO connection state is stored.
	final static String JCO_DATA_AREA = "/JCO_DATA";
	// the name of the attribute where the data for the JCO connection states in
	// some session is stored
	final static String JCO_CONNECTIONS_ATTR = "CONNECTION_STATES";

	// Singleton pattern - get the only one instance of the class
	static {
		// The anonymous factory subclass runs init once, when this class is loaded, so the
		// singleton exists before any caller asks the factory for it.
		new JcoSessionControllerFactory() {
			public void init() {
				msInstance = new JcoSessionControllerImpl();
			}
		}.init();
	}

	// INSTANCE's fields

	// the session manager of the current VM
	private SessionManager sessionManager = SessionManagerFactory.getInstance();

	// fake instance for managing the the stateless RFC calls.
	private final JCoSessionContainer DUMMY_JCO_CONTAINER =
		new JcoSessionContainerImpl(JcoSessionReferenceImpl.STATELESS_JCO_ID);

	// INSTANCE's business methods

	/**
	 * Stores the connections states opened or referenced by the session in the
	 * attribute of the session data.
	 */
	public void passivateCurrentVMConnectionStates(Session sess) {
		try {
			// if the data area and the attribute where
			// the JCO connection states should be created if not available.
			SessionData dataArea = sess.getSessionData(JCO_DATA_AREA, true);
			// The container is kept inside the session data itself, so the session's persistence
			// decides whether it survives passivation.
			JCoSessionContainer connectionsData = (JCoSessionContainer)dataArea.getAttribute(JCO_CONNECTIONS_ATTR);
			// The container is created and attached before calling JCO, so JCO always has a place
			// to write the states of a session that never stored any.
			if (connectionsData == null) {
				// create an attribute for these data
				connectionsData = new JcoSessionContainerImpl(sess.getId());
				dataArea.setAttribute(JCO_CONNECTIONS_ATTR, connectionsData);
				if (LOG.bePath()) {
					LOG.pathT("VMC2JCO", "created new container for JCO connection states in the session:" + sess.getId());
				}
			}
			JCoSession.passivateConnections(sess.getId(), connectionsData);
			if (LOG.bePath()) {
				LOG.pathT("VMC2JCO", "notified JCO to passivate the connection states of the session:" + sess.getId());
			}
		} catch (Throwable t) {
			LOG.catching("storeConnectionStates", t);
		}
	}

	/**
	 * Restores the connections states opened previously in the session. The function
	 * loads and activates (on JCO level) the states of all connections opened by the
	 * session.
	 */
	public void restoreSessionConnectionStates(Session sess) {
		try {
			// the data area and the attribute where
			// the JCO connection states where created if not available.
			SessionData sessData = sess.getSessionData(JCO_DATA_AREA, true);
			// restore connections only if there is previously saved data.
			JCoSessionContainer connectionsData =
				(JCoSessionContainer)sessData.getAttribute(JCO_CONNECTIONS_ATTR);
			// With no saved container there is nothing to restore; an empty one is attached so
			// later passivation finds it.
			if (connectionsData == null) {
				// create an attribute for these data
				connectionsData = new JcoSessionContainerImpl(sess.getId());
				sessData.setAttribute(JCO_CONNECTIONS_ATTR, connectionsData);
			} else {
				JCoSession.restoreConnections(sess.getId(), connectionsData);
				if (LOG.bePath()) {
					LOG.pathT("VMC2JCO", "notified JCO to restore the connection states for the session: " + sess.getId());
				}
			}
		} catch (Throwable t) {
			LOG.catching("restoreConnectionStates", t);
		}
	}

	/**
	 * Deletes all connection states which possibly opened and stored for the given session.
	 * This function should be used for cleaning up the resources when the session is destroyed.
	 */
	public void removeAllSesssionConnectionStates(SessionMetaData sessMetaData) {
		boolean bePath = LOG.bePath();
		try {
			// Loading the session is skipped when it is the one already being processed, which
			// also avoids a second copy of its data.
			Session sess = sessionManager.getCurrenProcessingSession();
			if (sess == null || !sess.getId().equals(sessMetaData.getSessionId())) {
				// the session is not the one currently processed - load the session for reading the data
				// about all JCO connections in the session.
				sess = sessionManager.loadSilently(sessMetaData);
				if (bePath) {
					LOG.pathT("VMC2JCO", 
						"loaded silently the session data in order to get the data for JCO connection states. Session:"
							+ sessMetaData.getSessionId());
				}
			}
			// the data area and the attribute where
			// the JCO connection states where created if not available.
			SessionData sessData = sess.getSessionData(JCO_DATA_AREA, true);
			// remove connections only if there is previously saved data.
			JCoSessionContainer connectionsData =
				(JCoSessionContainer)sessData.getAttribute(JCO_CONNECTIONS_ATTR);
			// Sessions that never stored connection states are skipped, so JCO is only told to
			// release states it may hold.
			if (connectionsData != null) {
				JCoSession.releaseConnections(sess.getId(), connectionsData);
				if (bePath) {
					LOG.pathT("VMC2JCO", "notified JCO to release all connection states for the session: " + sessMetaData.getSessionId());
				}
			}
		} catch (Throwable t) {
			LOG.catching("removeAllConnectionStates", t);
		}
	}

	/**
	 * Functions made to clean up all the stateless RFC connections opened but not closed  
	 * in the current VM.
	 */
	public void removeAllStatelessConnectionsStates() {
		try {
			// JCO will close all stateless connections used by this call.
			JCoSession.releaseConnections(JcoSessionReferenceImpl.STATELESS_JCO_ID, DUMMY_JCO_CONTAINER);
			// Unlike the other methods, this trace is written without checking the path level
			// first.
			LOG.pathT("VMC2JCO", "notify JCO to release stateless connections.");
		} catch (Throwable t) {
			LOG.catching("removeAllStatelessConnectionsStates", t);
		}
	}
}
