package com.sap.engine.lib.cpt.config;

import java.util.Properties;

/**
 * A store: its name, the class of its CPTStorageHandler, how many IDs it
 * reserves at once, and the properties of the handler (e.g. "storage", the
 * directory of a file store).
 */
public class CPTStorageConfig implements CPTIDAllocatorConfig {

    private final String name;

    private final String handlerClass;

    private final int allocRange;

    private final Properties properties;

    /**
     * The properties object is kept as given, and the handler reads its settings from it.
     */
    public CPTStorageConfig(String name, String handlerClass, int allocRange, Properties properties) {
        this.name = name;
        this.handlerClass = handlerClass;
        this.allocRange = allocRange;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public String getHandlerClass() {
        return handlerClass;
    }

    public Properties getProperties() {
        return properties;
    }

    public int getMetricAllocRange() {
        return allocRange;
    }

    /**
     * Metrics, correlators and records share one allocRange, so each of them reserves the same
     * number of IDs per block.
     */
    public int getCorrelatorAllocRange() {
        return allocRange;
    }

    public int getRecordAllocRange() {
        return allocRange;
    }
}
