/*
 * Decodes one packet of JVM and host properties from a ByteConverter in a single constructor pass,
 * then exposes the values through getters and a printed report. The constructor reads every
 * numeric field before the strings and ends by passing the scaled profiling start time and the
 * timestamp to the converter as a synchronizing pair. The printed report rescales the stored time
 * values for display.
 */
package com.sap.vmc.profiling;

import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;
import java.util.Date;

/**
 * ProfilingPacket containing general properties of the JVM
 */
public final class SystemInfoPacket extends ProfilingPacket {
    // cached information
    private final int majorVersion;

    private final int minorVersion;

    private final int vmVersion;

    private final int vmExtVersion;

    private final int kernelVersion;

    private final String hostName;
    
    private final int vmIndex;
    private final int vmUniqueId;

    private final int instanceNumber;

    private final String instanceName;

    private final long vmHeapSize;

    private final long vmCommittedHeapSize;

    private final int vmType;

    private final int vmFlavour;

    private final String userName;

    private final String clientName;

    /**
     * Kept exactly as read, without scaling, and printed raw.
     */
    private final long timeStamp;

    /**
     * Stored as the stream value times 100, so a raw value of 5 becomes 500. print divides it by
     * 1,000,000 to get Date milliseconds, which treats the stored value as nanoseconds since the
     * epoch.
     */
    private final long profilingStartTime;

    /**
     * print divides these accumulated times by 1000 and labels the result ms, treating them as
     * microseconds; for example, 2,500,999 prints as 2500 ms.
     */
    private final long accumulatedSystemTime;

    private final long accumulatedUserTime;

    private final long accumulatedProcessTime;
    
    private static final long serialVersionUID = -328386327826372353L;

    /**
     * Reads fields in a stream order that differs from their declaration order: six 16-bit values,
     * two 32-bit ids, two 64-bit heap sizes, two 16-bit type values, five 64-bit times, then four
     * UTF strings. Reordering these reads misaligns every later field.
     */
    SystemInfoPacket(ByteConverter byteConverter) {
        majorVersion = byteConverter.readInt16();
        minorVersion = byteConverter.readInt16();
        vmVersion = byteConverter.readInt16();
        vmExtVersion = byteConverter.readInt16();
        kernelVersion = byteConverter.readInt16();
        this.instanceNumber = byteConverter.readInt16();
        vmIndex = byteConverter.readInt32();
        vmUniqueId = byteConverter.readInt32();
        vmHeapSize = byteConverter.readInt64();
        vmCommittedHeapSize = byteConverter.readInt64();
        vmType = byteConverter.readInt16();
        vmFlavour = byteConverter.readInt16();
        // Scaled by 100 before storage, and the synchronizing call at the end receives this scaled
        // value.
        profilingStartTime = byteConverter.readInt64() * 100;
        timeStamp = byteConverter.readInt64();
        accumulatedSystemTime = byteConverter.readInt64();
        accumulatedUserTime = byteConverter.readInt64();
        accumulatedProcessTime = byteConverter.readInt64();

        // The UTF strings come after all numeric fields and are converted with UTF8Util.
        hostName = UTF8Util.asString(byteConverter.readUTF());
        userName = UTF8Util.asString(byteConverter.readUTF());
        clientName = UTF8Util.asString(byteConverter.readUTF());
        instanceName = UTF8Util.asString(byteConverter.readUTF());

        // Must run after both profilingStartTime and timeStamp are assigned.
        byteConverter.setSynchronizingTimeStamp(profilingStartTime, timeStamp);
    }

    @Override
    public final int getType() {
        return 0x198;
    }

    public String getClientName() {
        return clientName;
    }

    public int getVmExtVersion() {
        return vmExtVersion;
    }

    public int getVmVersion() {
        return vmVersion;
    }

    public String getHostName() {
        return hostName;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public int getInstanceNumber() {
        return instanceNumber;
    }

    public int getKernelVersion() {
        return kernelVersion;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public long getProfilingStartTime() {
        return profilingStartTime;
    }

    public String getUserName() {
        return userName;
    }

    public int getVmFlavour() {
        return vmFlavour;
    }

    public long getVmHeapSize() {
        return vmHeapSize;
    }

    public int getVmIndex() {
        return vmIndex;
    }

    public int getVmType() {
        return vmType;
    }

    public int getVmUniqueId() {
        return vmUniqueId;
    }
    
    public long getVmCommittedHeapSize() {
        return vmCommittedHeapSize;
    }

    public long getAccumulatedProcessTime() {
        return accumulatedProcessTime;
    }
 
    public long getAccumulatedSystemTime() {
        return accumulatedSystemTime;
    }
    
    public long getAccumulatedUserTime() {
        return accumulatedUserTime;
    }
    
    @Override
    public void print(PrintStream stream) {
        stream.println("System Info: ");
        stream.println("Version          : " + majorVersion + "." + minorVersion);
        stream.println("VM Version       : " + vmVersion);
        stream.println("Kernel Version   : " + kernelVersion);
        stream.println("Instance         : " + instanceName + " " + instanceNumber);
        stream.println("Hostname         : " + hostName);
        stream.println("VM Index         : " + vmIndex);
        stream.println("VM Unique Id     : " + vmUniqueId);
        stream.println("VM Heap Size     : " + vmHeapSize);
        stream.println("VM Committed Heap: " + vmCommittedHeapSize);
        stream.println("VM Type          : " + vmType);
        stream.println("VM Flavour       : " + vmFlavour);
        stream.println("User Name        : " + userName);
        stream.println("Client           : " + clientName);
        stream.println("VM System Time   : " + accumulatedSystemTime/1000 + " ms");
        stream.println("VM User Time     : " + accumulatedUserTime/1000 + " ms");
        stream.println("VM Process Time  : " + accumulatedProcessTime/1000 + " ms");
        stream.println("Start Time       : " + new Date(this.profilingStartTime / 1000000));
        stream.println("Time Stamp       : " + timeStamp);

    }

    @Override
    public void toStringBuilder(StringBuilder sb) {
        sb.append("system info packet");
    }

    @Override
    public Attribute[] getAttributes() {
        return null;
    }
}
