package com.sap.vmc.config.persistence;

/**
 * Finds the configurations of a store: for each application the names, versions and URIs of its
 * base and custom configurations.
 */
public interface ConfigBrowser {

  /**
   * Adds the configurations found to the given server information.
   */
  public void parse(ConfigInfoServer server) throws ConfigStorageException;
}
