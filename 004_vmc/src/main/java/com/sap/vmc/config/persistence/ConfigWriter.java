package com.sap.vmc.config.persistence;

import com.sap.vmc.config.ConfigNode;

import java.net.URI;

/**
 * Writes a configuration to the store its URI names.
 */
public interface ConfigWriter {

  /**
   * @param compName the name of the component that writes it
   */
  public void writeConfig(URI uri, ConfigNode config, String compName) throws ConfigStorageException;
}
