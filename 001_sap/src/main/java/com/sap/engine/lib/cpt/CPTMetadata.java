package com.sap.engine.lib.cpt;

import java.util.HashMap;
import java.util.Map;

/**
 * The modules, actions and metric definitions a provider writes records
 * with, by name.
 */
public class CPTMetadata {

    /**
     * A later action with the same module and action name replaces the earlier one.
     */
    private final Map actions = new HashMap();

    private final Map metricDefinitions = new HashMap();

    void addAction(CPTAction action) {
        actions.put(action.getModule().getName() + '/' + action.getName(), action);
    }

    void addMetricDefinition(CPTMetricDefinition definition) {
        metricDefinitions.put(definition.getName(), definition);
    }

    /**
     * @throws CPTException if the provider has no such action
     */
    public CPTAction getAction(String module, String action) throws CPTException {
        // An unknown action throws here, while an unknown metric name gives null.
        CPTAction result = (CPTAction) actions.get(module + '/' + action);
        if (result == null) {
            throw new CPTException("Unknown CPT action " + action + " of module " + module);
        }
        return result;
    }

    /**
     * @return the definition of that name, or null
     */
    public CPTMetricDefinition getMetricDefinition(String name) {
        // A null result can be passed to addMetric, which then adds nothing.
        return (CPTMetricDefinition) metricDefinitions.get(name);
    }
}
