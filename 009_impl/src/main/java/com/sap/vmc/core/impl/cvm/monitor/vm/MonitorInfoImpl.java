/*
 * Decodes monitor descriptions from a diag buffer and resolves the thread ids they hold into
 * thread names on demand. readMonitorInfos opens an outer "MonitorInfo" node whose start call
 * yields the entry count, then builds one object per entry. Each object reads its own nested
 * "MonitorInfo" node: a name, an address, an owner id, and two length-prefixed lists of thread
 * ids. The "AsString" getters look up each id through VmInfo at the time of the call.
 */
package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.monitor.vm.MonitorInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

/**
 * The class <code>MonitorInfoImpl</code> is the implementation of the
 * interface <code>MonitorInfo</code>.
 * 
 */
public class MonitorInfoImpl implements MonitorInfo {

    /**
     * Reads monitor info objects from diag format.
     * 
     * @param reader
     *                to read data from
     * @return array of monitor infos
     * @throws IOException
     */
    public static MonitorInfoImpl[] readMonitorInfos(final DiagBufReader reader) throws IOException {

        // The value returned by readNodeStart is the number of nested entries. For example, 3
        // means three nested MonitorInfo nodes are read before the outer end tag is expected.
        int nrOfMonitors = reader.readNodeStart("MonitorInfo");
        MonitorInfoImpl[] result = new MonitorInfoImpl[nrOfMonitors];

        for (int i = 0; i < nrOfMonitors; i++) {
            result[i] = new MonitorInfoImpl(reader);
        }

        reader.readNodeEnd("MonitorInfo");
        return result;
    }

    private final String   monitorName;

    private final long     address;

    private final int      owner;

    private final int[]    lockingThreads;

    private final int[]    waitingThreads;


    /**
     * Reads a monitor info object from the diag format.
     * 
     * @param reader
     *                to read data from
     */
    MonitorInfoImpl(final DiagBufReader reader) throws IOException {
        // The layout is a string name, a long address, an int owner, then an int count followed by
        // that many locking-thread ids, then the same shape for waiting threads.
        reader.readNodeStart("MonitorInfo");

        monitorName = reader.readString();
        address = reader.readLong();
        owner = reader.readInt();
        int nrOfLockingThreads = reader.readInt();
        // A count of 0 gives an empty array. A negative count would throw
        // NegativeArraySizeException.
        lockingThreads = new int[nrOfLockingThreads];

        for (int i = 0; i < nrOfLockingThreads; i++) {
            lockingThreads[i] = reader.readInt();
        }

        int nrOfWaitingThreads = reader.readInt();
        waitingThreads = new int[nrOfWaitingThreads];

        for (int i = 0; i < nrOfWaitingThreads; i++) {
            waitingThreads[i] = reader.readInt();
        }

        reader.readNodeEnd("MonitorInfo");
    }


    /**
     * {@inheritDoc}
     */
    public String getMonitorName() {
        return monitorName;
    }

    /**
     * {@inheritDoc}
     */
    public long getAddress() {
        return address;
    }


    /**
     * {@inheritDoc}
     */
    public int getOwner() {
        return owner;
    }


    /**
     * {@inheritDoc}
     */
    public String getOwnerAsString() {

        // -1 marks a monitor without owner
        if (owner == -1) {
            // An unowned monitor yields null instead of a thread lookup.
            return null;
        }

        // The name is looked up at call time from the owner id, not from data stored in the
        // snapshot.
        return com.sap.vmc.core.monitor.vm.VmInfo.getThreadStateInfo(owner).getThreadName();
    }


    /**
     * {@inheritDoc}
     */
    public int[] getWaitingThreads() {
        // A copy is returned so callers cannot alter the stored ids.
        return (int[]) waitingThreads.clone();
    }


    /**
     * {@inheritDoc}
     */
    public String[] getWaitingThreadsAsString() {
        return getIdsAsStrings(waitingThreads);
    }


    /**
     * {@inheritDoc}
     */
    public int[] getLockingThreads() {
        return (int[]) lockingThreads.clone();
    }


    /**
     * {@inheritDoc}
     */
    public String[] getLockingThreadsAsString() {
        return getIdsAsStrings(lockingThreads);
    }


    /**
     * One VmInfo lookup is made per id, and the result keeps the id order. For example, ids {4, 7}
     * give names for thread 4 then thread 7.
     */
    private static String[] getIdsAsStrings(final int[] ids) {

        String[] result = new String[ids.length];

        for (int i = 0; i < ids.length; i++) {
            result[i] = com.sap.vmc.core.monitor.vm.VmInfo.getThreadStateInfo(ids[i]).getThreadName();
        }

        return result;
    }

}
