package com.sap.vmc.config.persistence;

import com.sap.vmc.config.ConfigException;

/**
 * A configuration cannot be read from or written to its store.
 */
public class ConfigStorageException extends ConfigException {

  /**
   * Takes a message only; callers put a cause's message into it.
   */
  public ConfigStorageException(String message)
  {
    super(message);
  }
}
