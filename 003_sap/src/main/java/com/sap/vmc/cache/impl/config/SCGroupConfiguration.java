package com.sap.vmc.cache.impl.config;

import com.sap.vmc.cache.core.ElementConfiguration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

/**
 * The groups of one region as they are kept in the region's group closure: group name to its
 * element configuration.
 */
public class SCGroupConfiguration
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    HashMap groups = new HashMap();


    public boolean existsGroup(String group)
    {
        // A group stored with a null configuration still exists, while getElementConfiguration
        // returns null for it.
        return groups.containsKey(group);
    }


    /**
     * An existing group of the same name is overwritten.
     */
    public void insertGroup(String group, ElementConfiguration config)
    {
        groups.put(group, config);
    }


    public void deleteGroup(String group)
    {
        groups.remove(group);
    }


    public ElementConfiguration getElementConfiguration(String group)
    {
        return (ElementConfiguration)groups.get(group);
    }


    public Set getGroupSet()
    {
        // The HashMap's live key view: later inserts show in it and removing a key from it deletes
        // the group.
        return groups.keySet();
    }
}
