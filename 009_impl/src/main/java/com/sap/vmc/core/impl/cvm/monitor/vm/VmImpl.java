/*
 * Acts as a handle to one VM, identified by an index together with a UUID byte array. Both values
 * are passed to every native call. A null result or a false return from the native side is
 * reported as InvalidVmException. Info getters decode the returned bytes through DiagBufReader
 * into the matching info object. A decode failure gives null, except for profiling, which traces
 * the error and returns a generic fallback object. The encoded form is computed on first use and
 * cached.
 */
package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.impl.common.monitor.vm.Util;
import com.sap.vmc.core.impl.cvm.monitor.profiling.VmProfilingInfoImpl;
import com.sap.vmc.core.impl.cvm.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The class <code>VmImpl</code> is the implementation of the
 * interface <code>Vm</code>.
 * 
 * @see com.sap.vmc.core.monitor.vm.Vm
 */
public class VmImpl implements Vm {

    /**
     * The index and the UUID together identify the VM, and both accompany every native call.
     */
    private final int     vmIndex;

    /**
     * The array is stored as given, without copying, and getVmUuid hands out the same array.
     */
    private final byte[]  vmUuid;

    /**
     * This is a cache filled by encode on first use, which is why it is not final.
     */
    private String        encodedVm;


    /**
     * Creates a <code>VmImpl</code> representation of a Java virtual machine.
     * 
     * @param vmIndex
     *                the index
     * @param vmUuid
     *                the UUID
     * @throws NullPointerException
     *                 if <b>vmUuid</b> is <code>null</code>
     */
    protected VmImpl(final int vmIndex, final byte[] vmUuid) {
        // The explicit check makes a null UUID fail at construction rather than at some later
        // native call.
        if (vmUuid == null) {
            throw new NullPointerException("vmUuid is null");
        }

        this.vmIndex = vmIndex;
        this.vmUuid = vmUuid;
    }


    public boolean isValid() {
        // Validity is decided on the native side from the index/UUID pair each time; nothing is
        // cached.
        return VmNatives.isValid0(vmIndex, vmUuid);
    }


    public int getVmIndex() {
        return vmIndex;
    }


    public String encode() {
        // Encoding is done once per instance; later calls return the stored string.
        if (encodedVm == null) {
            encodedVm = Util.encode(vmIndex, vmUuid);
        }

        return encodedVm;
    }


    public VmSnapshot getVmSnapshot() throws InvalidVmException {
        try {
            byte[] rawData = VmNatives.getVmSnapshot0(vmIndex, vmUuid);
            // A null byte array is treated as an invalid VM. This throw is not an IOException, so
            // it escapes the catch below.
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            // An IOException while decoding is caught and turned into a null return, so callers
            // must handle null even when no exception is thrown.
            return new VmSnapshotImpl(new DiagBufReader(rawData));
        } catch (IOException e) {
            // ignore for now
            return null;
        }
    }


    public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
        try {
            byte[] rawData = VmNatives.getVmMemoryInfo0(vmIndex, vmUuid);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmMemoryInfoImpl(new DiagBufReader(rawData));
        } catch (IOException e) {
            // ignore for now
            return null;
        }
    }


    public VmTimeInfo getTimeInfo() throws InvalidVmException {
        try {
            byte[] rawData = VmNatives.getVmTimeInfo0(vmIndex, vmUuid);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmTimeInfoImpl(new DiagBufReader(rawData));
        } catch (IOException e) {
            // ignore for now
            return null;
        }
    }


    public VmStateInfo getStateInfo() throws InvalidVmException {
        try {
            byte[] rawData = VmNatives.getVmStateInfo0(vmIndex, vmUuid);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmStateInfoImpl(new DiagBufReader(rawData));
        } catch (IOException e) {
            // ignore for now
            return null;
        }
    }


    public VmDebugInfo getDebugInfo() throws InvalidVmException {
        try {
            byte[] rawData = VmNatives.getVmDebugInfo0(vmIndex, vmUuid);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmDebugInfoImpl(new DiagBufReader(rawData));
        } catch (IOException e) {
            // ignore for now
            return null;
        }
    }


    public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
        try {
            byte[] rawData = VmNatives.getVmProfilingInfo0(vmIndex, vmUuid);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmProfilingInfoImpl(new DiagBufReader(rawData));
        } catch (IOException e) {
            // Unlike the other getters, a decode failure here is traced. Callers then receive a
            // generic profiling info built with null instead of a null result.
            Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.catching(e);
            return new com.sap.vmc.core.impl.generic.monitor.profiling.VmProfilingInfoImpl(null);
        }
    }


    public void setTraceFlags(final com.sap.vmc.core.monitor.vm.VmTraceFlagsSet traceFlags) throws InvalidVmException {
        // The flag set is split by VmTrace into three bitmasks: debug flags, second debug flags
        // and JIT flags. A false native result means the VM was rejected.
        if (!VmNatives.setDebugFlags0(vmIndex, vmUuid, VmTrace.getDebugFlagsAsBitmask(traceFlags), VmTrace.getDebugFlags2AsBitmask(traceFlags), VmTrace.getDebugJITFlagsAsBitmask(traceFlags))) {
            throw new InvalidVmException(this);
        }
    }


    public void setDefaultDebugPortRange(final PortRange range) throws InvalidVmException {
        // Only the range's from and to ports are passed; the range object itself is not kept.
        if (!VmNatives.setDefaultDebugPortRange0(vmIndex, vmUuid, range.getFromPort(), range.getToPort())) {
            throw new InvalidVmException(this);
        }
    }


    public void setDefaultProfilingPortRange(final PortRange range) throws InvalidVmException {
        if (!VmNatives.setDefaultProfilePortRange0(vmIndex, vmUuid, range.getFromPort(), range.getToPort())) {
            throw new InvalidVmException(this);
        }
    }


    @Override
    public String toString() {
        // Calling toString fills the encoding cache as a side effect.
        return "[VM index=" + vmIndex + ", encoded=" + encode() + "]";
    }


    public void cancel() throws InvalidVmException {
        if (!VmNatives.cancel0(vmIndex, vmUuid)) {
            throw new InvalidVmException(this);
        }
    }


    public void exit(final int exitCode) throws InvalidVmException {
        if (!VmNatives.exit0(vmIndex, vmUuid, exitCode)) {
            throw new InvalidVmException(this);
        }
    }


    public void printStackDump() throws InvalidVmException {
        if (!VmNatives.printStackDump0(vmIndex, vmUuid)) {
            throw new InvalidVmException(this);
        }
    }


    public void startDebug(final int suspendPolicy) throws InvalidVmException {
        // The policy is checked before the VM, so an invalid policy throws
        // IllegalArgumentException even for a VM that is no longer valid.
        VmDebug.checkSuspendPolicy(suspendPolicy);

        if (!VmNatives.startDebug0(vmIndex, vmUuid, suspendPolicy)) {
            throw new InvalidVmException(this);
        }
    }


    public void stopDebug() throws InvalidVmException {
        if (!VmNatives.stopDebug0(vmIndex, vmUuid)) {
            throw new InvalidVmException(this);
        }
    }


    public void startProfiling() throws InvalidVmException {
        if (!VmNatives.startProfiling0(vmIndex, vmUuid)) {
            throw new InvalidVmException(this);
        }
    }


    public void stopProfiling() throws InvalidVmException {
        if (!VmNatives.stopProfiling0(vmIndex, vmUuid)) {
            throw new InvalidVmException(this);
        }
    }


    /**
     * This is package-private and returns the internal array itself rather than a copy.
     */
    byte[] getVmUuid() {
        return vmUuid;
    }


    public VmJITInfo getJITInfo() throws InvalidVmException {
        try {
            // JIT info follows the same pattern as the other getters: null bytes mean an invalid
            // VM, and a decode failure gives null.
            byte[] rawData = VmNatives.getJITInfo0(vmIndex, vmUuid);
            if (rawData == null) {
                throw new InvalidVmException(this);
            }
            return new VmJITInfoImpl(new DiagBufReader(rawData));
        } catch (IOException e) {
            // ignore for now
            return null;
        }
    }

}
