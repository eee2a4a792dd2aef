// Stand-in for the RFC connector's destination (com.sap.conn.jco): calls go back over the open connection of the ABAP side whose call this thread serves.
package com.sap.conn.jco;

import com.sap.conn.jco.ext.Environment;
import com.sap.conn.jco.ext.JCoSessionReference;
import com.sap.conn.jco.ext.SessionReferenceProvider;
import com.sap.conn.jco.rt.RfcConnection;

/**
 * The ABAP side of this stand-in reaches the program only by calling it, so a destination (SPACE,
 * VMC_REPOSITORY or any other name) calls back to that caller while one of its calls is being
 * served in this thread; the caller answers. Outside such a call it is not reachable. The logon
 * data are those the caller sent.
 */
public class JCoDestination {

    private final String name;
    private final JCoRepository repository;

    JCoDestination(String name) {
        this.name = name;
        this.repository = new JCoRepository(name);
    }

    public String getDestinationName() {
        return name;
    }

    public JCoRepository getRepository() throws JCoException {
        return repository;
    }

    public String getR3Name() {
        return attribute("sysid");
    }

    public String getUser() {
        return attribute("user");
    }

    public String getAliasUser() {
        return attribute("user");
    }

    public String getClient() {
        return attribute("client");
    }

    public String getApplicationServerHost() {
        RfcConnection connection = RfcConnection.current();
        return connection == null ? "" : connection.getPartnerHost();
    }

    /** Calls RFC_PING at the partner. */
    public void ping() throws JCoException {
        execute(repository.getFunction("RFC_PING"));
    }

    void execute(JCoFunction function) throws JCoException {
        RfcConnection connection = RfcConnection.current();
        if (connection == null) {
            throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "NOT_CONNECTED", "Destination " + name
                + " is reached only while a call of the ABAP side is served in this thread");
        }
        SessionReferenceProvider provider = Environment.getSessionReferenceProvider();
        JCoSessionReference session = provider == null ? null : provider.getCurrentSessionReference(null);
        if (session != null) {
            session.contextStarted();
        }
        try {
            connection.call(function);
        } finally {
            if (session != null) {
                session.contextFinished();
            }
        }
    }

    private String attribute(String key) {
        RfcConnection connection = RfcConnection.current();
        String value = connection == null ? null : connection.getAttributes().get(key);
        return value == null ? "" : value;
    }
}
