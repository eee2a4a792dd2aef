/*
 * Forwards debugger control for the current VM to native methods. Each attach variant first
 * validates the suspend policy, then calls the matching native overload. Single-port variants pass
 * the port as both ends of a range. checkSuspendPolicy is shared with VmImpl.startDebug. Setting
 * the default debug port range is routed through the current VM's handle.
 */
package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.impl.cvm.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.PortRange;

/**
 * The class <code>VmDebug</code> is the implementation of the
 * <code>VmDebug</code> class.
 * 
 * @see com.sap.vmc.core.monitor.vm.VmDebug
 */
public class VmDebug extends com.sap.vmc.core.monitor.vm.VmDebug {

    /**
     * The class <code>VmDebugDelegateImpl</code> re-directs all
     * <code>VmDebug</code> methods to the underlying JVM.
     * 
     */
    public static final class VmDebugDelegateImpl implements VmDebugDelegate {

        /**
         * {@inheritDoc}
         */
        public boolean attachDebugger(final int port, final int suspendPolicy) {
            // Validation comes first, so an unknown policy throws IllegalArgumentException and
            // never reaches the native side.
            checkSuspendPolicy(suspendPolicy);
            // A single port becomes a one-port range, for example 8000 becomes 8000..8000.
            return VmNatives.attachDebugger0(port, port, suspendPolicy);
        }


        /**
         * {@inheritDoc}
         */
        public boolean attachDebugger(final int suspendPolicy) {
            checkSuspendPolicy(suspendPolicy);
            // This overload passes no port at all, only the policy.
            return VmNatives.attachDebugger0(suspendPolicy);
        }


        /**
         * {@inheritDoc}
         */
        public boolean attachDebugger(final PortRange range, final int suspendPolicy) {
            checkSuspendPolicy(suspendPolicy);
            return VmNatives.attachDebugger0(range.getFromPort(), range.getToPort(), suspendPolicy);
        }


        /**
         * {@inheritDoc}
         */
        public boolean attachRestrictedDebugger(final int suspendPolicy, final String classfilter) {
            checkSuspendPolicy(suspendPolicy);
            // The class filter is handed to the native side unchanged.
            return VmNatives.attachRestrictedDebugger0(suspendPolicy, classfilter);
        }


        /**
         * {@inheritDoc}
         */
        public boolean attachRestrictedDebugger(final int port, final int suspendPolicy, final String classfilter) {
            checkSuspendPolicy(suspendPolicy);
            return VmNatives.attachRestrictedDebugger0(port, port, suspendPolicy, classfilter);
        }


        /**
         * {@inheritDoc}
         */
        public boolean attachRestrictedDebugger(final PortRange range, final int suspendPolicy, final String classfilter) {
            checkSuspendPolicy(suspendPolicy);
            return VmNatives.attachRestrictedDebugger0(range.getFromPort(), range.getToPort(), suspendPolicy, classfilter);
        }


        /**
         * {@inheritDoc}
         */
        public boolean detachDebugger() {
            return VmNatives.detachDebugger0();
        }


        /**
         * {@inheritDoc}
         */
        public boolean addRestrictedDebugThread() {
            return VmNatives.addRestrictedDebugThread0();
        }


        /**
         * {@inheritDoc}
         */
        public boolean removeRestrictedDebugThread() {
            return VmNatives.removeRestrictedDebugThread0();
        }


        /**
         * {@inheritDoc}
         */
        public void setDefaultDebugPortRange(final PortRange range) {
            // Any InvalidVmException from the current VM is swallowed, so this method never
            // reports a failure to its caller.
            try {
                VmFactory.getCurrentVm().setDefaultDebugPortRange(range);
            } catch (InvalidVmException ex) {
                // ignore - this should not happen as we go through the current
                // VM
            }
        }

    }


    /**
     * Only 0 and 1 are accepted. Any other value, for example 2, throws IllegalArgumentException
     * with "Unknown suspend policy '2'".
     */
    static void checkSuspendPolicy(final int suspendPolicy) {
        switch (suspendPolicy) {
        case 0:
        case 1:
            // ok
            return;
        default:
            throw new IllegalArgumentException("Unknown suspend policy '" + suspendPolicy + "'");
        }
    }
}
