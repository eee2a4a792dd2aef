/*
 * Creates component and resource repositories for vmcfs URLs by parsing each URL into a URLSpec
 * and passing it to the matching implementation. Any failure is traced and rethrown unchanged.
 */
package com.sap.vmc.classload.impl.protocol.vmcfs;

import com.sap.vmc.classload.ComponentRepository;
import com.sap.vmc.classload.ResourceRepository;
import com.sap.vmc.classload.spi.RepositoryFactory;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.net.URL;

public class Factory implements RepositoryFactory {
    private static final Tracer msTracer = TracerFactory.getTracer(Factory.class);

    /**
     * A URL that names a component, module or resource fails in the ComponentRepositoryImpl
     * constructor and is traced here as well.
     */
    public ComponentRepository createComponentRepository(URL url, int id) throws Exception {
        try {
            return new ComponentRepositoryImpl(URLSpec.parse(url), id);
        } catch(Exception exc) {
            msTracer.catching(exc);
            throw exc;
        }
    }

    public ResourceRepository createResourceRepository(URL url) throws Exception {
        try {
            return new ResourceRepositoryImpl(URLSpec.parse(url));
        } catch(Exception exc) {
            msTracer.catching(exc);
            throw exc;
        }
    }
}
