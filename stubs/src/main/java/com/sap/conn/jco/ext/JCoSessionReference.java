// Stand-in for the RFC connector's session reference (com.sap.conn.jco.ext): a session of the program, told when a call of it starts and ends.
package com.sap.conn.jco.ext;

public interface JCoSessionReference {

    void contextStarted();

    void contextFinished();
}
