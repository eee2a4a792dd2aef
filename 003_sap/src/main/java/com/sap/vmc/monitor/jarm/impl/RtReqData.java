package com.sap.vmc.monitor.jarm.impl;

/**
 * Per-request state of JARM in this VM. RequestListener resets it when a request begins, and
 * jarmCalls records whether the request used the monitor API at all, so that the cleanup at the
 * request end can be skipped when it did not.
 */
public class RtReqData {

    /**
     * One instance for all requests of the VM.
     */
    protected static RtReqData data = new RtReqData();

    protected boolean jarmCalls;

    protected void resetData() {
        // Cleared at each request start; a request that makes no JARM call leaves it false.
        jarmCalls = false;
    }
}
