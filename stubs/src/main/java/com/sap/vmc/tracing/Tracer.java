// Stand-in for a component tracer of the kernel's developer trace (see TracerFactory).
package com.sap.vmc.tracing;

import com.sap.vmc.krn.trace.Trace;

/**
 * Writes lines of one component to the developer trace.
 */
public class Tracer {

    private final String component;

    Tracer(String component) {
        this.component = component;
    }

    /** Writes the text as it is, if the level is at or below the trace level. */
    public void primitiveTrace(int level, String text) {
        Trace.write(level, component + " " + text);
    }
}
