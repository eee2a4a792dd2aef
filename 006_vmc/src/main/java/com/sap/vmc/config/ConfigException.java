package com.sap.vmc.config;

/**
 * A configuration cannot be read or written.
 */
public class ConfigException extends Exception {

    /**
     * The message may be null, as the no-argument WrongConfigException passes.
     */
    public ConfigException(String message) {
        super(message);
    }
}
