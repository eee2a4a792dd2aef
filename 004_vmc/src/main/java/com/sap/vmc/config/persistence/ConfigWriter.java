package com.sap.vmc.config.persistence;

/**
 * Writes a configuration to the store its URI names.
 */
public interface ConfigWriter {
}
