// Stand-in for the kernel's tracing of the work process: hands out the tracers of its components,
// which write to the developer trace (see com.sap.vmc.krn.trace.Trace).
package com.sap.vmc.tracing;

import java.util.HashMap;
import java.util.Map;

/**
 * One tracer per component name (e.g. "J" for the Java component of the developer trace).
 */
public final class TracerFactory {

    private static final Map<String, Tracer> TRACERS = new HashMap<String, Tracer>();

    private TracerFactory() {
    }

    public static synchronized Tracer getTracer(String component) {
        Tracer t = TRACERS.get(component);
        if (t == null) {
            TRACERS.put(component, t = new Tracer(component));
        }
        return t;
    }
}
