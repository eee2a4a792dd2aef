// Stand-in for the RFC connector's session container (com.sap.conn.jco.session): where a session keeps the states of its connections.
package com.sap.conn.jco.session;

public interface JCoSessionContainer {

    void putState(String connectionType, JCoConnectionState state);

    JCoConnectionState getState(String connectionType);

    void clearStates();

    String[] stateKeys();
}
