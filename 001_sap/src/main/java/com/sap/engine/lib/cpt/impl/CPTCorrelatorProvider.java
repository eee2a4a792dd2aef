package com.sap.engine.lib.cpt.impl;

import com.sap.engine.lib.cpt.CPTCorrelator;
import com.sap.engine.lib.cpt.CPTCorrelatorDefinition;
import com.sap.engine.lib.cpt.CPTException;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the current correlator of one correlator type. The types are those
 * of the loaded CPT configurations.
 */
public abstract class CPTCorrelatorProvider {

    /**
     * Shared by all providers and keyed by type. Every access synchronizes on the map itself.
     */
    private static final Map definitions = new HashMap();

    private final CPTCorrelatorDefinition definition;

    /**
     * @throws CPTException if no loaded configuration defines the type
     */
    protected CPTCorrelatorProvider(int type) throws CPTException {
        // The type must have been given to defineCorrelator before a provider of it is made.
        definition = getCorrelatorDefinition(type);
        if (definition == null) {
            throw new CPTException("Unknown CPT correlator type " + type);
        }
    }

    public CPTCorrelatorDefinition getCorrelatorDefinition() {
        return definition;
    }

    /**
     * @return the current correlator, or null if there is none
     */
    public abstract CPTCorrelator currentCorrelator();

    /**
     * @return the definition of the correlator type, or null
     */
    public static CPTCorrelatorDefinition getCorrelatorDefinition(int type) {
        synchronized (definitions) {
            return (CPTCorrelatorDefinition) definitions.get(new Integer(type));
        }
    }

    /**
     * Makes the correlator type known; a type defined before keeps its
     * first definition.
     */
    public static CPTCorrelatorDefinition defineCorrelator(CPTCorrelatorDefinition definition) {
        // The lookup and the put happen under one lock, so concurrent callers defining one type
        // all get the same object back. Callers should go on with the returned definition, not
        // their own.
        synchronized (definitions) {
            Integer key = new Integer(definition.getType());
            CPTCorrelatorDefinition known = (CPTCorrelatorDefinition) definitions.get(key);
            if (known != null) {
                return known;
            }
            definitions.put(key, definition);
            return definition;
        }
    }
}
