/*
 * Resolves a file-scheme URI to a File and passes the node tree and writer options to the
 * subclass's file-based writeConfig, so subclasses only deal with files.
 */
package com.sap.vmc.config.persistence.file;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.config.persistence.ConfigWriter;

import java.io.File;
import java.net.URI;
import java.util.Properties;

// implemented by:
//  <ul>
//    <li><code>PropertyConfigWriter</code></li>
//  </ul>
/**
 * Abstract class for writing configurations.
 */
public abstract class FileConfigWriter implements ConfigWriter {
  
  public void writeConfig(URI fileURI, ConfigNode config, String compName) throws ConfigStorageException {
    // Callers without options get an empty Properties, so subclasses can read options without a
    // null check.
    writeConfig(fileURI, config, new Properties(), compName);
  }
  
  public void writeConfig(URI fileURI, ConfigNode config, Properties props, String compName) throws ConfigStorageException {
    String protocol = fileURI.getScheme();
    // Checks against the reader's constant so both sides accept the same scheme; any other scheme,
    // or none, raises IllegalArgumentException before any file is opened.
    if (!FileConfigReader.PROTOCOL_TYPE.equals(protocol))
      throw new IllegalArgumentException("Unknown protocol: " + protocol);
    File file = new File(fileURI.getPath());
    writeConfig(file, config, props);
  }

  public abstract void writeConfig(File file, ConfigNode config, Properties props) throws ConfigStorageException;
      
  
}
