package com.sap.vmc.service.core;

/**
 * Registration data of a service: name, version and service interface.
 */
public class ServiceInfo {

    private final String name;
    private final VersionInfo version;
    private final Class serviceInterface;

    public ServiceInfo(String name, VersionInfo version, Class serviceInterface) {
        this.name = name;
        this.version = version;
        this.serviceInterface = serviceInterface;
    }

    public String getName() {
        return name;
    }

    public VersionInfo getVersion() {
        return version;
    }

    public Class getServiceInterface() {
        return serviceInterface;
    }

    /**
     * For name "LoggingService" and version 1.0.0 this gives "ServiceInfo [LoggingService 1.0.0]".
     */
    public String toString() {
        return "ServiceInfo [" + name + " " + version + "]";
    }
}
