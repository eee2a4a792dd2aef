package com.sap.vmc.config.persistence;

/**
 * Finds the configurations of a store: for each application the names, versions and URIs of its
 * base and custom configurations.
 */
public interface ConfigBrowser {
}
