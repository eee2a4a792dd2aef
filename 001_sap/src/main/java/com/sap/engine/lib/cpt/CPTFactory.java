package com.sap.engine.lib.cpt;

import com.sap.engine.lib.cpt.config.CPTActionConfig;
import com.sap.engine.lib.cpt.config.CPTConfig;
import com.sap.engine.lib.cpt.config.CPTCorrelatorDefinitionConfig;
import com.sap.engine.lib.cpt.config.CPTMetricDefinitionConfig;
import com.sap.engine.lib.cpt.config.CPTModuleConfig;
import com.sap.engine.lib.cpt.config.CPTProviderConfig;
import com.sap.engine.lib.cpt.config.CPTStorageConfig;
import com.sap.engine.lib.cpt.impl.CPTCorrelatorProvider;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the providers of records from their configuration.
 */
public class CPTFactory {

    /**
     * Providers by name; getProvider returns the cached one for as long as the class stays loaded.
     */
    private static final Map providers = new HashMap();

    /**
     * Stores by name, shared by every provider whose configuration names the same store.
     */
    private static final Map storages = new HashMap();

    /**
     * Returns the provider that the configuration describes: opens its store,
     * writes its metadata there, makes the correlator types known and adds
     * the correlator providers the configuration names. A provider of the same
     * name that was created before is returned as it is.
     */
    public static synchronized CPTProvider getProvider(CPTConfig config) throws CPTException {
        CPTProviderConfig pc = config.getProviderConfig();
        if (pc == null) {
            throw new CPTException("The CPT configuration has no provider");
        }
        // A cached provider wins: a later configuration with the same provider name is not read at
        // all.
        CPTProvider provider = (CPTProvider) providers.get(pc.getName());
        if (provider != null) {
            return provider;
        }
        CPTStorageHandler storage = getStorage(config, pc.getStorageName());
        CPTMetadataWriter writer = storage.getMetadataWriter();
        CPTMetadata metadata = new CPTMetadata();
        provider = new CPTProvider(0, pc.getName(), pc.getDescription());
        // The writer of a shared store is locked so that this provider's metadata, and threads
        // stored by CPTProvider.currentThread, do not interleave before the commit.
        synchronized (writer) {
            writer.storeProvider(provider);
            List metricNames = Arrays.asList(pc.getMetricNames());
            CPTMetricDefinitionConfig[] metrics = config.getMetricDefinitionConfigs();
            for (int i = 0; i < metrics.length; i++) {
                // Only the metric definitions the provider names are stored and made known; others
                // in the configuration are skipped.
                if (metricNames.contains(metrics[i].getName())) {
                    CPTMetricDefinition def = new CPTMetricDefinition(0, metrics[i].isCollection(),
                        metrics[i].getDataType(), metrics[i].getSemantics(), metrics[i].getName(),
                        metrics[i].getDescription());
                    writer.storeMetricDefinition(def);
                    metadata.addMetricDefinition(def);
                }
            }
            List actionNames = Arrays.asList(pc.getActionNames());
            CPTModuleConfig[] modules = config.getModuleConfigs();
            for (int i = 0; i < modules.length; i++) {
                // Every module is stored, even one that has none of the provider's actions.
                CPTModule module = new CPTModule(0, modules[i].getName(), modules[i].getDescription());
                writer.storeModule(module);
                CPTActionConfig[] actions = modules[i].getActionConfigs();
                for (int k = 0; k < actions.length; k++) {
                    // Unlisted actions are skipped, so CPTMetadata.getAction throws for them.
                    if (actionNames.contains(actions[k].getName())) {
                        CPTAction action = new CPTAction(0, module, actions[k].getName(), actions[k].getDescription());
                        writer.storeAction(action);
                        metadata.addAction(action);
                    }
                }
            }
            CPTCorrelatorDefinitionConfig[] correlators = config.getCorrelatorDefinitionConfigs();
            for (int i = 0; i < correlators.length; i++) {
                // All correlator types are defined and stored, whichever ones the provider uses;
                // what is stored is the definition that defineCorrelator returns.
                writer.storeCorrelatorDefinition(CPTCorrelatorProvider.defineCorrelator(
                    new CPTCorrelatorDefinition(correlators[i].getType(), correlators[i].getName(),
                        correlators[i].getDescription())));
            }
            writer.commit();
        }
        // Correlator providers are added after the commit and outside the writer's lock. If a
        // class cannot be created, the provider is not cached, so a later call writes its metadata
        // again.
        CPTCorrelatorDefinitionConfig[] correlators = config.getCorrelatorDefinitionConfigs();
        for (int i = 0; i < correlators.length; i++) {
            if (correlators[i].getProviderClass() != null) {
                CPTProvider.addCorrelatorProvider((CPTCorrelatorProvider) newInstance(correlators[i].getProviderClass()));
            }
        }
        // An inactive provider keeps its metadata but gets no store, so beginning a record with it
        // throws CPTException.
        provider.init(metadata, pc.isActive() ? storage : null);
        // Cached only after every step above has succeeded.
        providers.put(pc.getName(), provider);
        return provider;
    }

    private static CPTStorageHandler getStorage(CPTConfig config, String name) throws CPTException {
        // A cached store is reused and its handler is not initialized again.
        CPTStorageHandler storage = (CPTStorageHandler) storages.get(name);
        if (storage != null) {
            return storage;
        }
        CPTStorageConfig[] configs = config.getStorageConfigs();
        for (int i = 0; i < configs.length; i++) {
            // The first storage configuration with that name wins.
            if (configs[i].getName().equals(name)) {
                storage = (CPTStorageHandler) newInstance(configs[i].getHandlerClass());
                storage.init(configs[i]);
                storages.put(name, storage);
                return storage;
            }
        }
        throw new CPTException("The CPT configuration has no store " + name);
    }

    private static Object newInstance(String className) throws CPTException {
        try {
            // Needs an accessible constructor without arguments. Any failure, including one thrown
            // by the constructor, becomes a CPTException. A class of the wrong type fails later,
            // at the caller's cast, with ClassCastException.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new CPTException("Cannot create " + className, e);
        }
    }
}
