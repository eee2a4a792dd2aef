/*
 * Aggregates request statistics across VMs and records whether the RFC and HTTP containers are
 * running. vmIndex holds VM indexes; each summing method walks that set, maps the RequestContext
 * stored under each index and adds up one of its fields. The two running flags are plain
 * MutableBoolean values that are set and read directly.
 */
package com.sap.vmc.monitoring.shared;

import com.sap.vmc.core.internal.sharing.mutable.MutableBoolean;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.monitoring.MonitoringConstants;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

public class SharedContext implements MonitoringConstants, Serializable {

    private static final long serialVersionUID = 8349238286034728259L;

    private MutableBoolean rfcActive;

    private MutableBoolean httpActive;

    /**
     * Raw set whose elements must be Integer, since every summing loop casts them; an empty set
     * makes each sum 0.
     */
    private HashSet vmIndex;

    // ------------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------------
    public SharedContext() {
        rfcActive = new MutableBoolean(false);
        httpActive = new MutableBoolean(false);
        vmIndex = new HashSet();
    }

    /**
     * Looks up a named SharedLock in the /vmc/monitoring sharing domain; nothing in this class
     * acquires it.
     */
    public static SharedLock getVMIndexLock() {
        SharingDomain mySharingDomain = SharingDomain
                .getSharingDomainByFullName("/vmc/monitoring");
        return mySharingDomain.getSharedLock("SharedDataLockVMIndex");
    }

    public long getRFCRequests() throws NotShareableException {
        long sum = 0;

        // Each lookup may create an empty RequestContext for an index with no stored data, so
        // summing can add entries to shared storage; such entries contribute 0.
        for (Iterator it = vmIndex.iterator(); it.hasNext();) {
            RequestContext requestContext = getRequestContextVM(((Integer)it.next()).intValue());
            sum += requestContext.getRFCCount();
        }
        return sum;
    }

    public long getHTTPRequests() throws NotShareableException {
        long sum = 0;

        for (Iterator it = vmIndex.iterator(); it.hasNext();) {
            RequestContext requestContext = getRequestContextVM(((Integer)it.next()).intValue());
            sum += requestContext.getHttpCount();
        }
        return sum;
    }

    public long getRFCProcessingTimeMillis() throws NotShareableException {
        long sum = 0;
        for (Iterator it = vmIndex.iterator(); it.hasNext();) {
            RequestContext requestContext = getRequestContextVM(((Integer)it.next()).intValue());
            sum += requestContext.getRFCProcessingTime();
        }
        return sum;
    }

    public long getHTTPProcessingTimeMillis() throws NotShareableException {
        long sum = 0;
        for (Iterator it = vmIndex.iterator(); it.hasNext();) {
            RequestContext requestContext = getRequestContextVM(((Integer)it.next()).intValue());
            sum += requestContext.getHTTPProcessingTime();
        }
        return sum;
    }

    public boolean isRFCContainerRunning() {
        return rfcActive.get();
    }

    public boolean isHTTPContainerRunning() {
        return httpActive.get();
    }

    public void setRFCContainerRunning(boolean state) {
        rfcActive.set(state);
    }

    public void setHTTPContainerRunning(boolean state) {
        httpActive.set(state);
    }

    // ------------------------------------------------------------------------------
    // Access to container values by storage context
    // ------------------------------------------------------------------------------

    public HashSet getVMIndex() {
        // Returns the live set rather than a copy, so changes made through it change which VMs the
        // sums include.
        return vmIndex;
    }

    /**
     * The parameter shadows the vmIndex field. Storage is addressed by a fixed path and name plus
     * the index. When map returns null, a fresh zeroed RequestContext is created there and the
     * result of a second map call is returned.
     */
    public RequestContext getRequestContextVM(int vmIndex) throws NotShareableException {
        // Get MappableSharedClosure of the shared memory container
        MappableSharedClosure msc = StorageManager.getInstance().getMappableSharedStorage("shared",
            "Requests", vmIndex);
        RequestContext requestContext = (RequestContext)msc.map();

        // if no data is stored create a new context
        if (requestContext == null) {
            msc.create(new RequestContext());
            requestContext = (RequestContext)msc.map();
        }
        return requestContext;
    }
}
