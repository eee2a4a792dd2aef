package com.sap.vmc.core.monitor.vm;

/**
 * An immutable object containing information of all VM and threads
 * of one VM.
 */
public interface ExtendedVmSnapshot extends VmSnapshot
{
    /**
     * Each element describes one thread of this VM, alongside the VM-wide data inherited from
     * VmSnapshot.
     */
    public ThreadSnapshot[] getAllThreadSnapshots( );
    /**
     * Monitor data is kept separately from the thread snapshots and is linked to them by thread
     * ids.
     */
    public MonitorInfo[] getMonitorInfo( );
}
