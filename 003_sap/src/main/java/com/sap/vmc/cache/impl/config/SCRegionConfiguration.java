package com.sap.vmc.cache.impl.config;

import com.sap.vmc.cache.admin.RegionConfiguration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The regions of an application context: internal region name to its
 * ConfigurationStore.RegionMetaData.
 */
public class SCRegionConfiguration
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    HashMap regions = new HashMap();


    public boolean existsRegion(String region)
    {
        return regions.containsKey(region);
    }


    public void insertRegion(String region, ConfigurationStore.RegionMetaData regMetaData)
    {
        // A region of the same name is overwritten.
        regions.put(region, regMetaData);
    }


    /**
     * Every value in the map is expected to be a RegionMetaData.
     */
    public void insertRegion(Map regionMetaData)
    {
        // Regions of the same name are replaced; a value of another type fails only at the cast in
        // getRegionMetaData.
        regions.putAll(regionMetaData);
    }


    /**
     * Replaces the region configuration of an existing region; an unknown region is left alone.
     */
    public void updateRegion(String region, RegionConfiguration config)
    {
        ConfigurationStore.RegionMetaData regMetaData = getRegionMetaData(region);
        if (regMetaData != null) {
            // Changes the stored metadata object in place, so every holder of that object sees the
            // new configuration.
            regMetaData.regConf = config;
        }
    }


    public ConfigurationStore.RegionMetaData getRegionMetaData(String region)
    {
        return (ConfigurationStore.RegionMetaData)regions.get(region);
    }


    public void deleteRegion(String region)
    {
        regions.remove(region);
    }


    public Set getRegionSet()
    {
        // The live key view of the map; removing a name from it deletes the region.
        return regions.keySet();
    }
}
