package com.sap.vmc.cache.spi.resource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * An object with its attributes, as a cache reader delivers it.
 */
public interface CacheObject {

    /** the attributes of an object that brings none: the cached attributes stay as they are */
    public static final Map NO_ATTRIBUTE_UPDATE = Collections.unmodifiableMap(new HashMap());

    public Object getValue();

    /**
     * Returning NO_ATTRIBUTE_UPDATE leaves the cached attributes as they are.
     */
    public Map getAttributes();
}
