/*
 * Abstract base for per-thread event packets: it keeps the thread id given by the subclass
 * constructor and exposes it through a getter and as the only attribute, named id.
 */
package com.sap.vmc.profiling.core.event;

import com.sap.vmc.profiling.Attribute;
import com.sap.vmc.profiling.ProfilingPacket;

/**
 * Base class for event types related to a thread.
 *
 */
public abstract class ThreadEventPacket extends ProfilingPacket {

    private final int threadId;

    /**
     * Subclasses pass the id read first from their body.
     */
    public ThreadEventPacket(int threadId) {
        this.threadId = threadId;
    }

    /**
     * {@inheritDoc}
     * @see com.sap.vmc.profiling.ProfilingPacket#getType()
     */
    public abstract int getType();

    public int getThreadId() {
        return threadId;
    }

    public Attribute[] getAttributes(){
        return new Attribute[] {new Attribute("id", threadId)};
    }

}
