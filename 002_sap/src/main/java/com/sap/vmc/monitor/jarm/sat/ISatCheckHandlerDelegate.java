package com.sap.vmc.monitor.jarm.sat;

/**
 * Implementation interface behind SatCheckHandler.
 */
public interface ISatCheckHandlerDelegate {

    /**
     * The result reaches the caller of SatCheckHandler unchanged.
     */
    public boolean registerSatCheck(ISatCheck satCheck);

    public boolean deRegisterSatCheck(ISatCheck satCheck);
}
