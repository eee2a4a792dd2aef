/*
 * Holds one VM's request statistics: RFC and HTTP request counts and their accumulated processing
 * times, each in a MutableLong. SharedContext maps one instance per VM index from shared storage
 * and sums the fields across VMs, while the increment methods add to the stored values.
 */
package com.sap.vmc.monitoring.shared;

import com.sap.vmc.core.internal.sharing.mutable.MutableLong;

import java.io.Serializable;

public class RequestContext implements Serializable {

    private static final long serialVersionUID = 3932968500365493185L;

    private MutableLong rfcCount = new MutableLong(0);
    private MutableLong httpCount = new MutableLong(0);
    private MutableLong rfcProcessingTime = new MutableLong(0);
    private MutableLong httpProcessingTime = new MutableLong(0);

    /**
     * Zeroes all four values, including the processing times, which have no plain setter.
     */
    public void reset() {
        rfcCount.set(0);
        httpCount.set(0);
        rfcProcessingTime.set(0);
        httpProcessingTime.set(0);
    }

    public long getRFCCount() {
        return rfcCount.get();
    }

    public long getHttpCount() {
        return httpCount.get();
    }

    public long getRFCProcessingTime() {
        return rfcProcessingTime.get();
    }

    public long getHTTPProcessingTime() {
        return httpProcessingTime.get();
    }

    // -------------------------------------------------------------------------
    // Setter methods
    // -------------------------------------------------------------------------

    public void setRFCCount(long count) {
        rfcCount.set(count);
    }

    public void setHttpCount(long count) {
        httpCount.set(count);
    }

    /**
     * Each increment is a get followed by a separate set on the same MutableLong.
     */
    public void incrementRFCCount() {
        rfcCount.set(rfcCount.get() + 1);
    }

    public void incrementHttpCount() {
        httpCount.set(httpCount.get() + 1);
    }

    public void incrementRFCProcessingTime(long t) {
        rfcProcessingTime.set(rfcProcessingTime.get() + t);
    }

    public void incrementHTTPProcessingTime(long t) {
        httpProcessingTime.set(httpProcessingTime.get() + t);
    }
}
