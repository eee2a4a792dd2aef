package com.sap.vmc.session.jco.impl;

import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.logging.Location;

/**
 * Session reference handed to JCO; its id is adjusted to the session of the
 * current call or stays the id for stateless RFC calls.
 */
public class JcoSessionReferenceImpl implements JCoSessionReference {

	private Location LOG = Location.getLocation(JcoSessionReferenceImpl.class);

	// the id for connection states for stateless RFC calls.
	static final String STATELESS_JCO_ID =
		"STATELESS_JCO_ID_VM[" + VmInfo.getStateInfo().getVmIndex() + ']';

	// the id of the session to which the current reference is bound.
	private String sessionID = STATELESS_JCO_ID;

	/**
	 * The same instance is rebound and returned, so a reference kept from an earlier call now
	 * reports the latest session id.
	 */
	JCoSessionReference adjustReference(String sessionID) {
		this.sessionID = sessionID;
		return this;
	}

	/**
	 * Get an ID which must be unique across servers.  Be aware that this is called
	 * each time the ID is needed.
	 */
	public String getID() {
		// The id is read anew on every call, so it follows each later adjustReference on this
		// instance.
		return this.sessionID;
	}

	/**
	 * Called immediately before a session bound request with this session is executed.
	 */
	public void contextStarted() {
		LOG.pathT("VMC2JCO", "JCO context started.");
	}

	/**
	 * Called immediately after a session bound request with this session is executed.
	 */
	public void contextFinished() {
		LOG.pathT("VMC2JCO", "JCO context finished.");
	}
}
