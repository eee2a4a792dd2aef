package com.sap.vmc.service.impl;

import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.ServiceInfo;
import com.sap.vmc.service.core.ServiceLocator;

import java.util.Arrays;
import java.util.List;

/**
 * The locator a service gets: it finds only the services the service declares it depends on.
 */
class ServiceRegistryView implements ServiceLocator {

    private static final String subloc = "ServiceRegistryView";

    private final String userName;
    private final ServiceLayer layer;
    private final List allowed;

    ServiceRegistryView(String userName, ServiceLayer layer, String[] allowedServiceNames) {
        this.userName = userName;
        this.layer = layer;
        // The lookup check uses equals, so an undeclared name, including null, is refused with a
        // warning.
        this.allowed = Arrays.asList(allowedServiceNames);
    }

    public ServiceInfo lookup(String name) {
        if (!allowed.contains(name)) {
            LoggingWrapper.traceWarning(subloc, "Service '" + userName + "' looks up service '" + name
                                        + "', which it does not declare as a dependency.");
            return null;
        }
        return layer.lookup(name);
    }

    /**
     * connect and release are not filtered; the declared-dependency check applies only to lookup,
     * which yields the ServiceInfo.
     */
    public Service connect(ServiceInfo serviceInfo) {
        return layer.connect(serviceInfo);
    }

    public void release(Service service) {
        layer.release(service);
    }
}
