package com.sap.vmc.session.jco.impl;

import com.sap.conn.jco.session.JCoConnectionState;
import com.sap.conn.jco.session.JCoSessionContainer;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The data about all connection states stored to the same session.
 */
public class JcoSessionContainerImpl implements JCoSessionContainer, Serializable {

	static Location LOG = Location.getLocation(JcoSessionContainerImpl.class);

	/** the states of the open connections. */
	private HashMap data = new HashMap();

	/** the id of the session which contains this container. */
	private String sessionID;

	/** only instances from the same package can use the constructor */
	JcoSessionContainerImpl(String sessID) {
		sessionID = sessID;
	}

	/**
	 * A second put with the same connection type replaces the earlier state; the map is not
	 * synchronized, so callers must not share one container across threads.
	 */
	public void putState(String connectionType, JCoConnectionState state) {
		data.put(connectionType, state);
		if (LOG.bePath()) {
			LOG.pathT(
				"JCO_CONTAINER",
				"inserted new connection state: <"
					+ connectionType
					+ "> into the session: "
					+ sessionID);
		}
	}

	public String[] stateKeys() {
		// The array is sized to the current count, so an empty container yields an empty array,
		// never null.
		return (String[]) ((String[]) data.keySet().toArray(new String[data.size()]));
	}

	public void clearStates() {
		data.clear();
		if (LOG.bePath()) {
			LOG.pathT(
				"JCO_CONTAINER",
				"removed the data of all connection states in the session: " + sessionID);
		}
	}

	public void removeState(String connectionType) {
		data.remove(connectionType);
		if (LOG.bePath()) {
			LOG.pathT(
				"JCO_CONTAINER",
				"removed the data of the connection state: <" + connectionType + "> in the session: " + sessionID);
		}
	}

	/**
	 * Returns null both for an unknown connection type and for a type stored with a null state.
	 */
	public JCoConnectionState getState(String connectionType) {
		return (JCoConnectionState)data.get(connectionType);
	}
}
