package com.sap.vmc.config;

/**
 * A service that the framework configures from its configuration sources before it is started.
 */
public interface Configurable {

    /**
     * Throw WrongConfigException when the configuration lacks what the service needs.
     */
    public void configure(Configuration configuration) throws WrongConfigException;
}
