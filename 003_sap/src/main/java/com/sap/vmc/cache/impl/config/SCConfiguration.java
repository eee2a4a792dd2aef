package com.sap.vmc.cache.impl.config;

import java.io.Serializable;

/**
 * The configuration of one application context as it is kept in its shared closure: the applied
 * application configurations, the plugins and the regions. SCConfigurationStore copies it,
 * changes the copy and publishes it again.
 */
public class SCConfiguration
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Package-private for SCConfigurationStore; all three start as null, as nothing here creates
     * them.
     */
    SCApplicationConfiguration appConfData;

    SCPluginConfiguration pluginConfData;

    SCRegionConfiguration regConfData;
}
