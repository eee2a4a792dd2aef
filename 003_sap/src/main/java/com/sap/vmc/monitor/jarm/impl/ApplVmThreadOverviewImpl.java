package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.monitor.jarm.ApplVmThreadOverview;

/**
 * The state of a monitored thread as it is kept in shared memory. The task and request start
 * stamps are elapsed-time readings, from which the overview computes the running times; the
 * overview is sorted by VM index, then by thread id.
 */
public class ApplVmThreadOverviewImpl extends ApplVmThreadOverview implements Comparable {

    protected long taskElapsedTS;
    protected long reqElapsedTS;

    /**
     * Casts without a check, so comparing with another type throws ClassCastException.
     */
    public int compareTo(Object obj) {
        ApplVmThreadOverviewImpl other = (ApplVmThreadOverviewImpl) obj;
        if (vmIndex != other.vmIndex) {
            return vmIndex < other.vmIndex ? -1 : 1;
        }
        // Compares with < and == instead of subtracting, so ids far apart cannot overflow into the
        // wrong sign.
        return threadId < other.threadId ? -1 : (threadId == other.threadId ? 0 : 1);
    }
}
