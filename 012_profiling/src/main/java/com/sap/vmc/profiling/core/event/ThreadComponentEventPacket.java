/*
 * Parses a thread-component-changed event: a 32-bit thread id, then a component name read with
 * readNonEmptyUTF. The constructor fetches the thread's current ThreadInfo from the ByteConverter
 * and stores one derived from it with the new component. Since each update builds on the state
 * earlier packets left, packets must be constructed in stream order.
 */
package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.ByteConverter;
import com.sap.vmc.profiling.ThreadInfo;
import com.sap.vmc.profiling.util.UTF8Util;

import java.io.PrintStream;

/**
 * Packet of event type thread component changed.
 * A null component means the thread component was reset.
 */
public final class ThreadComponentEventPacket
        extends ThreadEventPacket {

    private static final long serialVersionUID = 5467630247635596252L;

    private final byte[] component;

    public ThreadComponentEventPacket(ByteConverter byteConverter) {
        // The id comes first in the body and must be read before the name.
        super(byteConverter.readInt32());
        component = byteConverter.readNonEmptyUTF();
        // Looked up by the id already handed to the superclass.
        ThreadInfo oldInfo = byteConverter.getThreadInfo(getThreadId());
        // The new info is derived from the old, so values set by earlier name, application or
        // client packets for this thread carry over.
        byteConverter.setThreadInfo(ThreadInfo.threadComponentChanged(oldInfo, component));
    }

    /**
     * {@inheritDoc}
     * @see com.sap.vmc.profiling.ProfilingPacket#getType()
     */
    public int getType() {
        return 560;
    }

    public String getComponentName() {
        return UTF8Util.asString(component);
    }

    public void print(PrintStream stream) {
        stream.print("Thread component changed event: new component \"");
        stream.print(UTF8Util.asString(component));
        stream.print("\", thread id ");
        stream.print(getThreadId());
    }

    public void toStringBuilder(StringBuilder sb) {
        // A null name is reported as a reset; otherwise the name is appended after the fixed
        // prefix.
        final String name = getComponentName();
        if (name == null){
            sb.append("reset thread component");
        } else {
            sb.append("set thread component to ");
            sb.append(name);
        }
    }


}
