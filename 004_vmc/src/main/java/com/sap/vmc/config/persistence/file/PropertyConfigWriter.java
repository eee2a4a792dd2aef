/*
 * Flattens a ConfigNode tree into dotted keys and stores them as a properties file. Each key is
 * the chain of node names from the root, with the root's own name as the first segment when it is
 * not empty.
 */
package com.sap.vmc.config.persistence.file;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.persistence.ConfigStorageException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Writes a property file.
 */
public class PropertyConfigWriter extends FileConfigWriter {
  
  public PropertyConfigWriter() {}
  
  public void writeConfig(File file, ConfigNode config, Properties props) throws ConfigStorageException {
    Properties properties = writeProperties(config);
    FileOutputStream fos = null;
    try {
      fos = new FileOutputStream(file);
      // The empty comment still makes store write a comment line before the entries.
      properties.store(fos, "");
    } catch (IOException e) {
      throw new ConfigStorageException(e.getMessage());
    } finally {
      // Closing in finally releases the file even when store fails; an error on close is dropped
      // so it cannot replace the original exception.
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          // ignore
        }
      }
    }
  }

  private Properties writeProperties(ConfigNode config) {
    Properties props = new Properties();
    writePropertiesInternal(config, props, "");
    return props;
  } 
  
  /**
   * key holds the parent's dotted path and is empty for the root. Example: root "app" with child
   * "db" whose value is "x" gives "app.db=x"; a root with an empty name keeps key "" and its child
   * writes "db=x".
   */
  private void writePropertiesInternal(ConfigNode config, Properties props, String key) {
    String name = config.getName();
    if (key.length() != 0) {
      key = key + '.';
    }
    key = key + name;
    // node type 4 holds its values as properties
    if (config.getType() == 4) {
      Properties nodeProps = config.getProperties();
      Enumeration e = nodeProps.keys();
      while (e.hasMoreElements()) {
        String keyName = (String)e.nextElement();
        props.setProperty((key.length() != 0 ? key.toString() + '.' : "") + keyName, nodeProps.getProperty(keyName));
      }
    } else {
      // Other nodes write their string value under their own key, and only when isEmpty is false.
      if (!config.isEmpty()) {
        props.setProperty(key.toString(), config.getString()); 
      }
    }
    // Children are written after the node itself, each getting this node's full key as its prefix.
    ConfigNode[] children = config.getChildNodes();
    for (int i = 0; i < children.length; i++) {
      ConfigNode child = children[i];
      writePropertiesInternal(child, props, key);
    }
  }
  
}
