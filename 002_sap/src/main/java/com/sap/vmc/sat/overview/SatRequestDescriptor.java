package com.sap.vmc.sat.overview;

/**
 * A traced request: its times per processing layer and its threads.
 */
public interface SatRequestDescriptor {

    public long getRequestGrossTime();

    /**
     * The net times are split by the three processing layers: system, application and database.
     */
    public long getSystemLayerNetTime();

    public long getApplicationLayerNetTime();

    public long getDatabaseLayerNetTime();

    public SatThreadDescriptor[] getRequestThreads();
}
