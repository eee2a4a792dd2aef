package com.sap.vmc.config.persistence;

/**
 * A configuration document is not well-formed.
 */
public class ParsingException extends Exception {

  /**
   * A checked exception outside ConfigException, so handlers of ConfigException do not catch it.
   */
  public ParsingException(String message)
  {
    super(message);
  }
}
