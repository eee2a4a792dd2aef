package com.sap.vmc.RFCContainer;

import com.sap.conn.jco.JCoRepository;

/**
 * What the RFC container hands to a {@link Handler} on initialization.
 */
public interface HandlerContext {

    /** The name of the remote function module the handler serves. */
    String getFunctionModuleName();

    /** The repository of the function module descriptions, or null if the container has none. */
    JCoRepository getRepository();

}
