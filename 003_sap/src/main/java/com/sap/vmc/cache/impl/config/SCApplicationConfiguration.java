package com.sap.vmc.cache.impl.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The application configurations applied to an application context: application name to the
 * set of its logical configuration names.
 */
public class SCApplicationConfiguration
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Map from application name to the Set of its logical configuration names.
     */
    HashMap appNames = new HashMap();


    /**
     * An unknown application gives false, not an exception.
     */
    public boolean existsAppConfiguration(String appName, String confName)
    {
        Set confNames = (Set)appNames.get(appName);
        return confNames != null && confNames.contains(confName);
    }


    /**
     * The set is made with the first configuration of an application; a name inserted twice is
     * kept once.
     */
    public void insert(String appName, String confName)
    {
        Set confNames = (Set)appNames.get(appName);
        if (confNames == null) {
            confNames = new HashSet();
            appNames.put(appName, confNames);
        }
        confNames.add(confName);
    }
}
