/*
 * Resolves, for one application prefix, the sharing domains the cache uses: the prefix's domain
 * under vmc/cache, its "conf" and "reg" children, and a shared lock named after the prefix inside
 * the conf domain. The constructor looks these up once and the getters return them, while the
 * string constants name shared entries and locks.
 */
package com.sap.vmc.cache.impl.config;

import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;

/**
 * Constants used by this app
 *
 */
public class SCCacheConstants
{

    public static final String ALL_APPS_CONF_LOCK_NAME = "AppConfLock";
    public static final String ALL_REG_LOCK_NAME = "RegionsLock";

    public static final String ALL_REG_SC_NAME = "Regions";
    public static final String ALL_APPS_CONF_SC_NAME = "AppConf";
    public static final String REG_CONF_SC_NAME = "Config";
    public static final String REG_STORAGE_SC_NAME = "StoragePlugin";
    public static final String REG_EVICTION_SC_NAME = "EvictionPlugin";
    public static final String REG_READER_SC_NAME = "ReaderPlugin";
    public static final String REG_STORAGE_DATA = "StorageData";
    public static final String REG_EVICTION_DATA = "EvictionData";
    public static final String CONF_SC_NAME = "Data";
    private final SharingDomain SD_ROOT;
    private final SharingDomain SD_CONFIGURATION;
    private final SharingDomain SD_REGION;

    private final SharedLock LOCK_CONFIG;


    public SCCacheConstants(String appPrefix)
    {
        SD_ROOT = SharingDomain.getRootSharingDomain().getSharingDomain("vmc").getSharingDomain("cache").getSharingDomain(appPrefix);
        SD_CONFIGURATION = SD_ROOT.getSharingDomain("conf");
        SD_REGION = SD_ROOT.getSharingDomain("reg");
        // The lock sits in the conf domain and takes the prefix as its name, so instances built
        // with the same prefix ask for the same lock name.
        LOCK_CONFIG = SD_CONFIGURATION.getSharedLock(appPrefix);
    }


    public final SharingDomain getConfigSharingDomain()
    {
        return SD_CONFIGURATION;
    }

    public final SharedLock getConfigLock()
    {
        return LOCK_CONFIG;
    }

    public final String getConfigScName()
    {
        return CONF_SC_NAME;
    }

    public final SharingDomain getRegSharingDomain()
    {
        return SD_REGION;
    }

    public final SharingDomain getRegSharingDomain(String region)
    {
        // Only one trailing slash is removed, and a leading slash is kept rather than doubled, so
        // "orders", "/orders" and "orders/" all become the reg domain's full name followed by
        // "/orders". A null region throws NullPointerException here.
        String internalRegion = region;
        if(region.endsWith("/")){
            internalRegion = region.substring(0, region.length()-1);
        }

        String domainStr =null;
        if (internalRegion.startsWith("/"))
        {
            domainStr = SD_REGION.getFullName() + internalRegion;
        }
        else
        {
            domainStr = SD_REGION.getFullName() + "/" + internalRegion;
        }

        return SharingDomain.getSharingDomainByFullName(domainStr);
    }


}
