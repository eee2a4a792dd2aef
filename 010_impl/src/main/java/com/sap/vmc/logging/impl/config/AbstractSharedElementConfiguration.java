/*
 * Base for named configuration elements. Each one keeps the name it was given and a reference to
 * the SharedConfiguration it belongs to. The constructor is package-private, so only classes in
 * this package can subclass it.
 */
package com.sap.vmc.logging.impl.config;

import java.io.Serializable;

public abstract class AbstractSharedElementConfiguration implements Serializable {
    private String name;
    
    private SharedConfiguration shConfig;
                
    // package visible
    AbstractSharedElementConfiguration(SharedConfiguration shConfig, String name) {
        this.shConfig = shConfig;
        this.name = name;
    }
    
    public String getName() {
        return name;
    }
    
    public SharedConfiguration getSharedConfiguration() {
        return shConfig;
    }
}
