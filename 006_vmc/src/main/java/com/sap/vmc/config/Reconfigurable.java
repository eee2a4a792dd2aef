package com.sap.vmc.config;

/**
 * A configurable service that accepts changed configurations while it runs.
 */
public interface Reconfigurable {

    /**
     * @param changedNodes the paths of the changed nodes
     * @param configuration the new configuration
     */
    public void reconfigure(String[] changedNodes, Configuration configuration) throws WrongConfigException;
}
