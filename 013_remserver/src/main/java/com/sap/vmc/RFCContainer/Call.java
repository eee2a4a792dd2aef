package com.sap.vmc.RFCContainer;

import com.sap.conn.jco.JCoAttributes;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.dataexchange.BindException;
import com.sap.vmc.dataexchange.Container;
import com.sap.vmc.session.SessionData;

/**
 * One call of a remote function module, as the RFC container hands it to a
 * {@link Handler}.
 */
public interface Call {

    /** The called function with its import, export and table parameters. */
    JCoFunction getCallDescription();

    /** The attributes of the connection the call came in on, or null if they could not be read. */
    JCoAttributes getConnectionAttributes();

    /** The data of the caller's session shared by all function modules, or null. */
    SessionData getGlobalSessionData();

    /** The data of the caller's session kept for this function module alone, or null. */
    SessionData getLocalSessionData();

    /** The data exchange container of the given name in the caller's session, created if asked for. */
    Container getContainer(String name, boolean create);

    /** Binds the data exchange container of the given name to the container with the given id. */
    void bind(String name, String bindID, boolean getOwnership) throws BindException;

    /** The repository of the function module descriptions. */
    JCoRepository getRepository();

    /** A destination for calls back into the local ABAP system, or null if there is none. */
    JCoDestination getDestinationToLocalABAP();

}
