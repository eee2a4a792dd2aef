package com.sap.vmc.config.persistence;

import com.sap.vmc.config.ConfigNode;

import java.net.URI;

/**
 * Reads a configuration from the store its URI names.
 */
public interface ConfigReader {

  /**
   * @return the root node of the configuration, <code>null</code> if the store does not hold it
   */
  public ConfigNode readConfig(URI uri) throws ConfigStorageException;
}
