package com.sap.vmc.sat.overview;

/**
 * What identifies a traced request, and its times (in microseconds).
 */
public interface SatRequestMetaData {

    public long getReqStartTS();

    public int getVMIndex();

    public String getUser();

    public String getHandler();

    public String getSessionId();

    public String getSATRequestGUD();

    public int getCorrelatorIndex();

    public int getTraceLevel();

    public String getTransId();

    /**
     * These times, like getReqStartTS, are in microseconds, unlike the millisecond times of the
     * JARM overviews.
     */
    public long getReqGrossTime();

    public long getReqSysNetTime();

    public long getReqAppNetTime();

    public long getReqDbNetTime();
}
