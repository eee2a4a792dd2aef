package com.sap.vmc.cache.admin;

import java.io.Serializable;

/**
 * Plugin types the cache framework supports.
 */
public final class PluginType implements Serializable {

    /**
     * Storage plugin type.
     */
    public static final PluginType STORAGE_PLUGIN = new PluginType(0);

    /**
     * Eviction plugin type.
     */
    public static final PluginType EVICTION_PLUGIN = new PluginType(1);

    /**
     * Cache reader plugin type.
     */
    public static final PluginType CACHE_READER_PLUGIN = new PluginType(2);

    /**
     * Storage plugin description.
     */
    public static final String STORAGE_PLUGIN_DESCRIPTION = "Storage Plugin Type";

    /**
     * Eviction plugin description.
     */
    public static final String EVICTION_PLUGIN_DESCRIPTION = "Eviction Plugin Type";

    /**
     * Cache reader plugin description.
     */
    public static final String CACHE_READER_DESCRIPTION = "Cache Reader Type";

    /**
     * Fixed at construction: 0 storage, 1 eviction, 2 cache reader.
     */
    private int type;

    /**
     * Private, so the three constants are the only instances; equals still compares type so that
     * deserialized copies match them.
     */
    private PluginType(int type) {
        this.type = type;
    }

    /**
     * Returns the hashcode of this plugin type.
     */
    public int hashCode() {
        // The type code is unique per constant, so it serves directly as the hash code.
        return type;
    }

    /**
     * Compares this plugin type with the given plugin type stored in <code>anObject</code>.
     *
     * @param anObject The object to compare this <code>PluginType</code> with.
     * @return <code>true</code> if the objects are the same, <code>false</code> otherwise.
     */
    public boolean equals(Object anObject) {
        // The exact class is compared, and since the class is final this is the same as an
        // instanceof check.
        if ((anObject == null) || !anObject.getClass().equals(this.getClass())) {
            return false;
        }
        else {
            PluginType pluginType = (PluginType)anObject;
            return (pluginType.type == this.type);
        }
    }

    /**
     * Returns the plugin type as string.
     */
    public String toString() {
        switch (type) {
            case 0: return STORAGE_PLUGIN_DESCRIPTION;
            case 1: return EVICTION_PLUGIN_DESCRIPTION;
            case 2: return CACHE_READER_DESCRIPTION;
            // Unreachable for the three constants, because the constructor is private.
            default: return null;
        }
    }

}
