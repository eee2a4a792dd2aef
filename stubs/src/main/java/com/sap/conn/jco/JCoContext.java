// Stand-in for the RFC connector's stateful call context (com.sap.conn.jco): calls to a destination share no state here.
package com.sap.conn.jco;

public final class JCoContext {

    private JCoContext() {
    }

    /**
     * Ends the stateful context of the destination in this thread. The stand-in begins none: each
     * call to a destination goes to the ABAP side on its own, so there is nothing to end.
     */
    public static void end(JCoDestination destination) throws JCoException {
    }
}
