/*
 * Decodes one extended VM snapshot from a diag buffer in a single pass, then serves it read-only.
 * The constructor reads an "ExtendedVmSnapshot" node holding seven sections in fixed order: thread
 * snapshots, monitor infos, memory, time, state, debug and profiling. Array getters return shallow
 * clones, so callers cannot replace entries in the stored arrays. The info objects themselves are
 * returned as they are.
 */
package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.impl.cvm.monitor.profiling.VmProfilingInfoImpl;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.ExtendedVmSnapshot;
import com.sap.vmc.core.monitor.vm.MonitorInfo;
import com.sap.vmc.core.monitor.vm.ThreadSnapshot;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The class <code>ExtendedVmSnapshotImpl</code> is the implementation of the
 * interface <code>ExtendedVmSnapshot</code>.
 */
public class ExtendedVmSnapshotImpl implements ExtendedVmSnapshot {

    private final ThreadSnapshot[]      threadSnapshots;

    private final MonitorInfo[]         monitorInfos;

    private final VmMemoryInfo    memoryInfo;

    private final VmTimeInfo      timeInfo;

    private final VmStateInfo     stateInfo;

    private final VmDebugInfo     debugInfo;

    private final VmProfilingInfo profilingInfo;


    /**
     * The reads must follow the exact order in which the sections appear in the buffer, because
     * each sub-reader consumes its own node. Swapping two lines would make a reader meet the wrong
     * node name. Any IOException from a section aborts the whole snapshot.
     */
    ExtendedVmSnapshotImpl(final DiagBufReader reader) throws IOException {
        reader.readNodeStart("ExtendedVmSnapshot");
        threadSnapshots = ThreadSnapshotImpl.readThreadSnapshots(reader);
        monitorInfos = MonitorInfoImpl.readMonitorInfos(reader);
        memoryInfo = new VmMemoryInfoImpl(reader);
        timeInfo = new VmTimeInfoImpl(reader);
        stateInfo = new VmStateInfoImpl(reader);
        debugInfo = new VmDebugInfoImpl(reader);
        profilingInfo = new VmProfilingInfoImpl(reader);

        reader.readNodeEnd("ExtendedVmSnapshot");
    }


    /**
     * {@inheritDoc}
     */
    public ThreadSnapshot[] getAllThreadSnapshots() {
        // The clone is shallow: the array is new, but the ThreadSnapshot elements are shared with
        // this snapshot.
        return (ThreadSnapshot[]) threadSnapshots.clone();
    }


    /**
     * {@inheritDoc}
     */
    public MonitorInfo[] getMonitorInfo() {
        return (MonitorInfo[]) monitorInfos.clone();
    }


    /**
     * {@inheritDoc}
     */
    public VmMemoryInfo getMemoryInfo() {
        return memoryInfo;
    }


    /**
     * {@inheritDoc}
     */
    public VmTimeInfo getTimeInfo() {
        return timeInfo;
    }


    /**
     * {@inheritDoc}
     */
    public VmStateInfo getStateInfo() {
        return stateInfo;
    }


    /**
     * {@inheritDoc}
     */
    public VmDebugInfo getDebugInfo() {
        return debugInfo;
    }


    /**
     * {@inheritDoc}
     */
    public VmProfilingInfo getProfilingInfo() {
        return profilingInfo;
    }

}
