/*
 * Decodes the profiling-start packet, which describes the profiled VM and its host: version
 * numbers, instance and VM identifiers, heap and buffer sizes, start time, timestamp, accumulated
 * CPU times and four names. The constructor pulls every value from the ByteConverter in one fixed
 * sequence, so the packet must be built while the converter is positioned at this packet's body.
 * Names stay as raw byte arrays and are turned into strings by UTF8Util only when a getter or
 * print asks for them. print writes every field on one line, while the two generic rendering hooks
 * yield nothing.
 */
package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ProfilingPacket;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Packet of event type profiling start.
 *
 */
public final class ProfilingStartEventPacket
            extends ProfilingPacket {

    private static final long serialVersionUID = 4925624991132057601L;

    private final int majorVersion;
    private final int minorVersion;
    private final int cvmVersion;
    private final int cvmExtVersion;
    private final int kernelVersion;
    /**
     * Raw bytes from readUTF; like the other three names it is decoded only on access.
     */
    private final byte[] hostName;
    private final int vmIndex;
    private final int vmUniqueId;
    private final int instanceNumber;
    private final byte[] instanceName;
    private final long vmHeapSize;
    private final long vmCommitedHeapSize;
    private final int mappingBufferSize;
    private final int eventBufferSize;
    private final int vmType;
    private final int vmFlavour;

    private final byte[] userName;
    private final byte[] clientName;

    private final long timeStamp;
    private final long systemStartTime;
    private final long accumSystemTime;
    private final long accumUserTime;
    private final long accumProcessTime;

    /**
     * Wire order is fixed here, not by the field declarations: 16-bit versions and instance
     * number, the two 32-bit VM ids, the two heap sizes, event then mapping buffer size, VM type
     * and flavour, start time before timestamp, the three accumulated times, then the strings.
     * Moving any line shifts every later field.
     */
    public ProfilingStartEventPacket(ByteConverter byteConverter) {

        majorVersion = byteConverter.readInt16();
        minorVersion = byteConverter.readInt16();
        cvmVersion = byteConverter.readInt16();
        cvmExtVersion = byteConverter.readInt16();
        kernelVersion = byteConverter.readInt16();
        instanceNumber = byteConverter.readInt16();
        vmIndex = byteConverter.readInt32();
        vmUniqueId = byteConverter.readInt32();
        vmHeapSize = byteConverter.readInt64();
        vmCommitedHeapSize = byteConverter.readInt64();
        eventBufferSize = byteConverter.readInt32();
        mappingBufferSize = byteConverter.readInt32();
        vmType = byteConverter.readInt16();
        vmFlavour = byteConverter.readInt16();
        systemStartTime = byteConverter.readInt64();
        timeStamp = byteConverter.readInt64();

        accumSystemTime = byteConverter.readInt64();
        accumUserTime = byteConverter.readInt64();
        accumProcessTime = byteConverter.readInt64();

        // The strings come last in the order host, user, client, instance, which differs from the
        // order print uses.
        hostName = byteConverter.readUTF();
        userName = byteConverter.readUTF();
        clientName = byteConverter.readUTF();
        instanceName = byteConverter.readUTF();
    }

    /**
     * {@inheritDoc}
     * @see com.sap.vmc.profiling.ProfilingPacket#getType()
     */
    public int getType() {
        return 573;
    }

    /**
     * Decodes the stored bytes through UTF8Util at call time; the same holds for the host,
     * instance and user getters.
     */
    public String getClientName() {
        return UTF8Util.asString(clientName);
    }

    public int getCvmExtVersion() {
        return cvmExtVersion;
    }

    public int getCvmVersion() {
        return cvmVersion;
    }

    public int getEventBufferSize() {
        return eventBufferSize;
    }

    public String getHostName() {
        return UTF8Util.asString(hostName);
    }

    public String getInstanceName() {
        return UTF8Util.asString(instanceName);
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

    public int getMappingBufferSize() {
        return mappingBufferSize;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public long getSystemStartTime() {
        return systemStartTime;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getUserName() {
        return UTF8Util.asString(userName);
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

    /**
     * Writes one line with no trailing newline. The three accumulated times are divided by 1000
     * and labelled ms, so 2500000 prints as 2500 ms; heap sizes, buffer sizes, start time and
     * timestamp are printed raw.
     */
    public void print(PrintStream stream) {

        stream.print("Info packet event: profiling version: ");
        stream.print(majorVersion + ".");
        stream.print(minorVersion);
        stream.print(", CVM version(int=\"");
        stream.print(cvmVersion);
        stream.print("\"/\"");
        stream.print(cvmExtVersion + "\")");
        stream.print(", kernel version ");
        stream.print(kernelVersion);
        stream.print(", Instance \"");
        // Instance name and number share one quoted value, so name ABC with number 3 prints as
        // "ABC 3".
        stream.print(UTF8Util.asString(instanceName) + " " + instanceNumber + "\"");
        stream.print(", hostname \"");
        stream.print(UTF8Util.asString(hostName) + "\"");

        stream.print(", VM index \"");
        stream.print(vmIndex  + "\"");
        stream.print(", VM unique Id \"");
        stream.print(vmUniqueId  + "\"");
        stream.print(", VM heap size \"");
        stream.print(vmHeapSize  + "\"");
        stream.print(", VM commited heap size \"");
        stream.print(vmCommitedHeapSize  + "\"");
        stream.print(", buffer size (event/mapping) \"(");
        // Event size comes before mapping size inside the parentheses, as on the wire.
        stream.print(eventBufferSize  + " / " + mappingBufferSize + ")\"");
        stream.print(", VM type \"");
        stream.print(vmType  + "\"");
        stream.print(", VM flavour \"");
        stream.print(vmFlavour  + "\"");

        stream.print(", user name \"");
        stream.print(UTF8Util.asString(userName)  + "\"");
        stream.print(", client name \"");
        stream.print(UTF8Util.asString(clientName)  + "\"");

        stream.print(", VM system time=\"");
        stream.print( (accumSystemTime / 1000) + " ms\"");
        stream.print(", VM user time=\"");
        stream.print( (accumUserTime / 1000) + " ms\"");
        stream.print(", VM process time=\"");
        stream.print( (accumProcessTime / 1000) + " ms\"");
        stream.print(", system time at start \"");
        stream.print(systemStartTime  + "\"");
        stream.print(", time stamp \"");
        stream.print(timeStamp  + "\"");

    }

    /**
     * @return the vmCommitedHeapSize
     */
    public long getVmCommitedHeapSize() {
        return vmCommitedHeapSize;
    }

    /**
     * @return the accumProcessTime
     */
    public long getAccumProcessTime() {
        return accumProcessTime;
    }

    /**
     * @return the accumSystemTime
     */
    public long getAccumSystemTime() {
        return accumSystemTime;
    }

    /**
     * @return the accumUserTime
     */
    public long getAccumUserTime() {
        return accumUserTime;
    }

    /**
     * Empty, so appending this packet to a StringBuilder adds no text.
     */
    @Override
    public void toStringBuilder(StringBuilder sb) {

    }

    /**
     * Returns null rather than an array, so callers that iterate attributes must check for it.
     */
    @Override
    public Attribute[] getAttributes() {
        return null;
    }

}
