package com.sap.vmc.cache.spi.resource;

import java.io.Serializable;
import java.util.Map;

/**
 * An object with its attributes.
 */
public class CacheObjectImpl implements CacheObject, Serializable {

    private final Object value;

    private final Map attributes;

    /**
     * Keeps the map as given, so later changes to it show through getAttributes.
     */
    public CacheObjectImpl(Object value, Map attributes) {
        this.value = value;
        this.attributes = attributes;
    }

    public Object getValue() {
        return value;
    }

    public Map getAttributes() {
        return attributes;
    }
}
