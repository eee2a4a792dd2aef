// Stand-in for the RFC connector's connection state (com.sap.conn.jco.session): the state of a stateful connection kept in a session.
package com.sap.conn.jco.session;

public interface JCoConnectionState {
}
