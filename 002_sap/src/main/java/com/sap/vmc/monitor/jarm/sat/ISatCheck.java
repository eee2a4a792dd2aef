package com.sap.vmc.monitor.jarm.sat;

import java.io.Serializable;

/**
 * Asked by the monitor whether the single activity trace wants the data of a
 * request.
 */
public interface ISatCheck extends Serializable {

    public boolean isTraceOn(String userName, String reqName);

    /**
     * This form also gets the duration and output data, for checks depending on them.
     */
    public boolean isTraceOn(String userName, String reqName, long duration, int outData);
}
