package com.sap.vmc.config.persistence;

import com.sap.vmc.config.ConfigNode;

import java.net.URI;
import java.util.Properties;

/**
 * Reads a configuration from the store its URI names.
 */
public interface ConfigReader {

  /**
   * @param props options of the reader, e.g. "rootName" for a properties file: the name of its root
   *        node, which a key's first part may repeat
   * @return the root node of the configuration, <code>null</code> if the store does not hold it
   */
  public ConfigNode readConfig(URI uri, Properties props) throws ConfigStorageException;
}
