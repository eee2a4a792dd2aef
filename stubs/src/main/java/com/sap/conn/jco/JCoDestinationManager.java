// Stand-in for the RFC connector's destination manager (com.sap.conn.jco): every destination name leads to the ABAP side that calls this program.
package com.sap.conn.jco;

import java.util.HashMap;
import java.util.Map;

public final class JCoDestinationManager {

    private static final Map<String, JCoDestination> DESTINATIONS = new HashMap<String, JCoDestination>();

    private JCoDestinationManager() {
    }

    /**
     * Unlike JCo, an undefined name still gives a destination.
     */
    public static synchronized JCoDestination getDestination(String name) throws JCoException {
        if (name == null || name.length() == 0) {
            throw new JCoException(JCoException.JCO_ERROR_COMMUNICATION, "DESTINATION_NOT_FOUND", "No destination name given");
        }
        JCoDestination destination = DESTINATIONS.get(name);
        if (destination == null) {
            destination = new JCoDestination(name);
            DESTINATIONS.put(name, destination);
        }
        return destination;
    }
}
