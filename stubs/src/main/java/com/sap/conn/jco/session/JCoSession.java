// Stand-in for the RFC connector's session handling (com.sap.conn.jco.session): moves the connection states of a session between the connector and the session's container.
package com.sap.conn.jco.session;

import java.util.HashMap;
import java.util.Map;

/**
 * The states of the open stateful connections, by session id and connection type. Destinations of
 * this stand-in hold no state between calls, so a session has no states unless restored ones.
 */
public final class JCoSession {

    private static final Map<String, Map<String, JCoConnectionState>> STATES =
        new HashMap<String, Map<String, JCoConnectionState>>();

    private JCoSession() {
    }

    /** Moves the states of the session into its container, e.g. before the session is stored. */
    public static synchronized void passivateConnections(String sessionId, JCoSessionContainer container) {
        Map<String, JCoConnectionState> states = STATES.remove(sessionId);
        if (states != null) {
            for (Map.Entry<String, JCoConnectionState> state : states.entrySet()) {
                container.putState(state.getKey(), state.getValue());
            }
        }
    }

    /** Takes the states of the session back from its container. */
    public static synchronized void restoreConnections(String sessionId, JCoSessionContainer container) {
        Map<String, JCoConnectionState> states = new HashMap<String, JCoConnectionState>();
        for (String key : container.stateKeys()) {
            states.put(key, container.getState(key));
        }
        container.clearStates();
        if (!states.isEmpty()) {
            STATES.put(sessionId, states);
        }
    }

    /** Drops the states of the session, open and kept. */
    public static synchronized void releaseConnections(String sessionId, JCoSessionContainer container) {
        STATES.remove(sessionId);
        container.clearStates();
    }
}
