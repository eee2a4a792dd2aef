package com.sap.vmc.core.monitor.sharing;

import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * Information about the garbage collection state of a Java virtual
 * machine.
 */
public class SharedGarbageCollectorVMInfo {
    /**
     * All four fields are filled only by the DiagBufReader constructor, in the order the SHAREDVM
     * node sends them.
     */
    private int vmId;
    private String vmUuid;
    private int state;
    private boolean waitingForEndOfGC;

    /**
     * This VM is neutral, i.e. it neither needs to contribute
     * to the running garbage collector cycle nor does it need to
     * wait for it.
     */
    public static final int NEUTRAL = 0;
    
    /**
     * This VM should contribute to the full garbage collector, but
     * will not be forced to do so.
     */
    public static final int SHOULD_CONTRIBUTE = 1;

    /**
     * This VM must contribute to the full garbage collector, and
     * will be forced to do so.
     */
    public static final int MUST_CONTRIBUTE = 2;

    /**
     * This VM is currently contributing to the full garbage collector.
     */
    public static final int IS_CONTRIBUTING = 3;

    /**
     * This VM has completed to contribute to the full garbage collector.
     */
    public static final int HAS_CONTRIBUTED = 4;

    /**
     * Indexed by the state value; the order must match the state constants 0 to 4.
     */
    private static final String[] stateNames = {
        "NEUTRAL", "SHOULD_CONTRIBUTE", "MUST_CONTRIBUTE", "IS_CONTRIBUTING", "HAS_CONTRIBUTED"
    };

    /**
     * Reads one SHAREDVM node: an int id, a string UUID, an int state, then a boolean flag. The
     * order must match the provider's output.
     */
    SharedGarbageCollectorVMInfo(DiagBufReader in) throws IOException {
        in.readNodeStart("SHAREDVM");
        vmId = in.readInt();
        vmUuid = in.readString();
        state = in.readInt();
        waitingForEndOfGC = in.readBoolean();
        in.readNodeEnd("SHAREDVM");
    }

    /**
     * The state prints by name, looked up in stateNames by its numeric value.
     */
    public String toString() {
        return "SharedGarbageCollectorVMInfo[vmId=" + vmId 
                                    + ", vmUuid=" + vmUuid
                                    + ", state=" + stateNames[state]
                                    + ", waitingForEndOfGC=" + waitingForEndOfGC + "]";
    }


    /**
     * Tells whether the VM is waiting for the garbage collector.
     *
     * @return <code>true</code> if the VM is waiting for the concurrent
     *         shared garbage collector.
     */
	public boolean isWaitingForEndOfGC() {
		return waitingForEndOfGC;
	}


    /**
     * Gets the garbage collection state this VM is in.
     */
	public int getState() {
		return state;
	}


    /**
     * Gets the identification number of this Java virtual machine.
     *
	 * @return the Virtual Machine Id of the monitored JVM.
	 */
	public int getVmId() {
		return vmId;
	}


    /**
     * Gets the unique identification string of this Java virtual machine.
     * 
	 * @return the Virtual Machine UUID of the monitored JVM.
	 */
	public String getVmUuid() {
		return vmUuid;
	}
}
