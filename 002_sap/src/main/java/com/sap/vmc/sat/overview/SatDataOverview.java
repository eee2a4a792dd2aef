package com.sap.vmc.sat.overview;

/**
 * Read access to the traced requests in the database.
 */
public interface SatDataOverview {

    /**
     * @return the request traced under that correlator ID, or null
     */
    public SatRequestMetaData getTracedRequestMetaData(int corrId);

    /**
     * Gives metadata only; threads and records come from getRequestOverview, which can filter for
     * one processing layer.
     */
    public SatRequestMetaData[] getAllTracedRequestsMetaData();

    /**
     * @return the threads and trace records of the request
     */
    public SatRequestDescriptor getRequestOverview(SatRequestMetaData reqMeta);

    /**
     * @param filter the processing layer whose records are wanted
     *        (1 system, 2 application, 3 database)
     */
    public SatRequestDescriptor getRequestOverview(SatRequestMetaData reqMeta, int filter);
}
