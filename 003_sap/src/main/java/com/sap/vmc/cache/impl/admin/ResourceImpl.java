package com.sap.vmc.cache.impl.admin;

import com.sap.vmc.cache.impl.config.ConfigurationStoreFactory;
import com.sap.vmc.core.internal.Reclaimable;

import java.io.Serializable;

/**
 * The cache resource ("CACHE", "Main") of an activation: when the activation is reclaimed, the
 * cache configuration and the regions of its application context are deleted.
 */
public class ResourceImpl implements Reclaimable, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only the id is serialized; the store is looked up again at reclaim time.
     */
    private final String appContextId;

    public ResourceImpl(String appContextId) {
        this.appContextId = appContextId;
    }

    public void reclaim() {
        // Deletes the whole configuration of the application context, plugins, regions and groups
        // included.
        ConfigurationStoreFactory.getConfigurationStore(appContextId).delete();
    }

    public String toString() {
        return "Cache resource of application context " + appContextId;
    }
}
