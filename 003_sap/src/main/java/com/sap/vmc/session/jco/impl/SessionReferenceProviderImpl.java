package com.sap.vmc.session.jco.impl;

import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.sap.vmc.logging.Location;
import com.sap.vmc.session.admin.Session;
import com.sap.vmc.session.admin.SessionManager;
import com.sap.vmc.session.persistence.SessionStorageException;

public class SessionReferenceProviderImpl implements SessionReferenceProvider {

	private Location LOG = Location.getLocation(SessionReferenceProviderImpl.class);

	// the session manager associated with this provider
	private SessionManager sessionManager;

	// the session reference adjusted to the session of the current call.
	private JcoSessionReferenceImpl modRef = new JcoSessionReferenceImpl();
	// the dummy session reference for JCo - using stateless connections.
	private JcoSessionReferenceImpl dummyRef = new JcoSessionReferenceImpl();

	public SessionReferenceProviderImpl(SessionManager sessionManager) {
		this.sessionManager = sessionManager;
	}

	/**
	 * Returns the reference for the session of the current call, or the stateless
	 * reference if there is no session.
	 */
	public JCoSessionReference getCurrentSessionReference() {
		// A storage failure is logged and handled like a missing session, so the caller falls back
		// to the stateless reference.
		Session s = null;
		try {
			s = sessionManager.getSession(false);
		} catch (SessionStorageException e) {
			LOG.catching("JCO_SESSION", e);
		}
		if (s != null) {
			// if there is session in the current call - use it for calling the JCO.
			if (LOG.bePath()) {
				LOG.pathT("JCO_SESSION", "returning the session reference for the session:" + s.getId());
			}
			// One shared reference is reused for every session; its id changes on each call, which
			// is not safe when calls on different threads overlap.
			return modRef.adjustReference(s.getId());
		} else {
			LOG.pathT("JCO_SESSION", "returning the session reference for stateless RFC call.");
		// this is a stateless RFC call
			return dummyRef;
		}
	}

	/**
	 * The scope type is ignored; this behaves exactly like the variant without arguments.
	 */
	public JCoSessionReference getCurrentSessionReference(String scopeType) {
		// delegate to the VMC representation.
		Session s = null;
		try {
			s = sessionManager.getSession(false);
		} catch (SessionStorageException e) {
			LOG.catching("JCO_SESSION", e);
		}
		if (s != null) {
			// if there is session in the current call - use it for calling the JCO.
			if (LOG.bePath()) {
				LOG.pathT("JCO_SESSION", "returning the session reference for the session:" + s.getId());
			}
			return modRef.adjustReference(s.getId());
		} else {
			LOG.pathT("JCO_SESSION", "returning the session reference for stateless RFC call.");
		// this is a stateless RFC call
			return dummyRef;
		}
	}

	public boolean isSessionAlive(String sessionReference) {
		return sessionManager.isSessionAvailable(sessionReference);
	}

	/**
	 * Null tells JCO that no server session is started here.
	 */
	public JCoSessionReference jcoServerSessionStarted() {
		// VMC is not supporting JCO servers.
		return null;
	}

	public void jcoServerSessionContinued(String sessionID) {
		// VMC is not supporting JCO servers.
	}

	public void jcoServerSessionFinished(String sessionID) {
		// VMC is not supporting JCO servers.
	}

	public void jcoServerSessionPassivated(String sessionID) {
		// VMC is not supporting JCO servers.
	}
}
