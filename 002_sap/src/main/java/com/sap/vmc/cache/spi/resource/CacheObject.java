package com.sap.vmc.cache.spi.resource;

import java.util.Map;

/**
 * An object with its attributes, as a cache reader delivers it.
 */
public interface CacheObject {

    public Object getValue();

    public Map getAttributes();
}
