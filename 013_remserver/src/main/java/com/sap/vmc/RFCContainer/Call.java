package com.sap.vmc.RFCContainer;

import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRepository;
import com.sap.vmc.session.SessionData;

/**
 * One call of a remote function module, as the RFC container hands it to a
 * {@link Handler}.
 */
public interface Call {

    /** The called function with its import, export and table parameters. */
    JCoFunction getCallDescription();

    /** The data of the caller's session shared by all function modules, or null. */
    SessionData getGlobalSessionData();

    /** The data of the caller's session kept for this function module alone, or null. */
    SessionData getLocalSessionData();

    /** The repository of the function module descriptions. */
    JCoRepository getRepository();

    /** A destination for calls back into the local ABAP system, or null if there is none. */
    JCoDestination getDestinationToLocalABAP();

}
