package com.sap.vmc.service.core;

/**
 * Finds services by name and connects to them.
 */
public interface ServiceLocator {

    /**
     * @param name the service name
     * @return the newest registered service of that name, or <code>null</code>
     */
    public ServiceInfo lookup(String name);

    /**
     * Connects to a service found by <code>lookup</code>; started on demand if needed.
     * @return the service, or <code>null</code> if none is registered for the info
     */
    public Service connect(ServiceInfo serviceInfo);

    /**
     * Hands back a connection obtained by <code>connect</code>.
     */
    public void release(Service service);
}
