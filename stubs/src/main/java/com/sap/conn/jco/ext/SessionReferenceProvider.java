// Stand-in for the RFC connector's session reference provider (com.sap.conn.jco.ext): the program tells the connector which session a call belongs to.
package com.sap.conn.jco.ext;

public interface SessionReferenceProvider {

    JCoSessionReference getCurrentSessionReference(String scopeType);
}
