package com.sap.vmc.logging.impl.trace;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

/**
 * Implementation of the <code>TracerFactory</code>. 
 */
public class TraceFactoryImpl extends TracerFactory {

    /** <code>TracerFactory</code> inner delegate implementation. It will
     * be used by the <code>TracerFactory</code>. */
    public static class TracerFactoryDelegateImpl implements TracerFactoryDelegate {
        
        /**
         * Returns a <code>Tracer</code> for a given component.
         * @param component the name of the component to return a <code>Tracer</code> for.
         * @return a <code>Tracer</code> object for the given component name.
         */
        public Tracer getTracer(String component) {
            // A null component is refused here rather than passed on to Location.getLocation.
            if (component == null) throw new NullPointerException("The parameter \"component\" is null");

            // Each call builds a new tracer; instances are not cached.
            return new TracerImpl(component);
        }

    }

}
