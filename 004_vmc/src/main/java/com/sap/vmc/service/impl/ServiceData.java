package com.sap.vmc.service.impl;

import com.sap.vmc.service.core.DeferredStartable;
import com.sap.vmc.service.core.Lifecycle;
import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.ServiceInfo;
import com.sap.vmc.service.core.Suspendable;

/**
 * What a service layer keeps about a registered service: its registration, instance,
 * configuration and state.
 */
class ServiceData {

    private final ServiceInfo info;
    private final Service instance;
    /**
     * Not final: it stays null until setServiceConfiguration is called after construction.
     */
    private ServiceConfiguration configuration;
    private boolean running;
    private boolean suspended;
    private long lastUsageTime;

    ServiceData(ServiceInfo info, Service instance) {
        this.info = info;
        this.instance = instance;
    }

    ServiceInfo getInfo() {
        return info;
    }

    Service getInstance() {
        return instance;
    }

    ServiceConfiguration getServiceConfiguration() {
        return configuration;
    }

    void setServiceConfiguration(ServiceConfiguration configuration) {
        this.configuration = configuration;
    }

    boolean isRunning() {
        return running;
    }

    void setRunning(boolean running) {
        this.running = running;
    }

    boolean isSuspended() {
        return suspended;
    }

    void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    /**
     * These capability checks depend only on the final instance, so their answers never change for
     * this entry.
     */
    boolean isSuspendable() {
        return instance instanceof Suspendable;
    }

    boolean isDeferredStartable() {
        return instance instanceof DeferredStartable;
    }

    boolean isHasLifecycle() {
        return instance instanceof Lifecycle;
    }

    void setLastUsageTime(long time) {
        lastUsageTime = time;
    }
}
