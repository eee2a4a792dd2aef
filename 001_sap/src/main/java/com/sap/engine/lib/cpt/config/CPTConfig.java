package com.sap.engine.lib.cpt.config;

/**
 * A CPT configuration: layers, metric definitions, stores, correlator
 * definitions, modules and the provider.
 */
public class CPTConfig {

    /**
     * getProvider does not read the layers.
     */
    private final CPTLayerConfig[] layerConfigs;

    /**
     * The only field that is not final: addMetricDefinitionConfigs replaces the array.
     */
    private CPTMetricDefinitionConfig[] metricDefinitionConfigs;

    private final CPTStorageConfig[] storageConfigs;

    private final CPTCorrelatorDefinitionConfig[] correlatorDefinitionConfigs;

    private final CPTModuleConfig[] moduleConfigs;

    private final CPTProviderConfig providerConfig;

    public CPTConfig(CPTLayerConfig[] layerConfigs, CPTMetricDefinitionConfig[] metricDefinitionConfigs,
            CPTStorageConfig[] storageConfigs, CPTCorrelatorDefinitionConfig[] correlatorDefinitionConfigs,
            CPTModuleConfig[] moduleConfigs, CPTProviderConfig providerConfig) {
        this.layerConfigs = layerConfigs;
        this.metricDefinitionConfigs = metricDefinitionConfigs;
        this.storageConfigs = storageConfigs;
        this.correlatorDefinitionConfigs = correlatorDefinitionConfigs;
        this.moduleConfigs = moduleConfigs;
        this.providerConfig = providerConfig;
    }

    public CPTLayerConfig[] getLayerConfigs() {
        return layerConfigs;
    }

    public CPTMetricDefinitionConfig[] getMetricDefinitionConfigs() {
        return metricDefinitionConfigs;
    }

    /**
     * Appends metric definitions to those of this configuration.
     */
    public void addMetricDefinitionConfigs(CPTMetricDefinitionConfig[] configs) {
        // E.g. 3 configured and 2 added give 5, with the added ones last. Names that occur twice
        // are both kept; the metadata then holds the later one. An empty array still yields a new
        // copy.
        CPTMetricDefinitionConfig[] all =
            new CPTMetricDefinitionConfig[metricDefinitionConfigs.length + configs.length];
        System.arraycopy(metricDefinitionConfigs, 0, all, 0, metricDefinitionConfigs.length);
        System.arraycopy(configs, 0, all, metricDefinitionConfigs.length, configs.length);
        // A new array, so arrays handed out earlier stay unchanged. A provider that was already
        // created does not see the additions.
        metricDefinitionConfigs = all;
    }

    public CPTStorageConfig[] getStorageConfigs() {
        return storageConfigs;
    }

    public CPTCorrelatorDefinitionConfig[] getCorrelatorDefinitionConfigs() {
        return correlatorDefinitionConfigs;
    }

    public CPTModuleConfig[] getModuleConfigs() {
        return moduleConfigs;
    }

    public CPTProviderConfig getProviderConfig() {
        return providerConfig;
    }
}
