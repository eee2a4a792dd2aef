/*
 * Loads a properties file and turns its keys into a ConfigNode tree: dotted keys become node paths
 * whose last node holds the value, and keys without a usable dot become properties of the root.
 * The root's name comes from the "rootName" option, which defaults to empty.
 */
package com.sap.vmc.config.persistence.file;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.impl.ConfigNodeImpl;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.util.collection.NodePath;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Parses a property file.
 */
public class PropertyConfigReader extends FileConfigReader {
  
  public final static char SEPARATOR = '.';
    
  public PropertyConfigReader() {}
  
  public ConfigNode readConfig(File file, Properties props) throws ConfigStorageException {
    Properties restored = new Properties();
    String rootName = props.getProperty("rootName", "");
    try {
      // A missing or unreadable file surfaces as an IOException and is rethrown as
      // ConfigStorageException carrying only its message.
      FileInputStream fis = new FileInputStream(file);
      restored.load(fis);
      return readProperties(rootName, restored);
    } catch (IOException e) {
      throw new ConfigStorageException(e.getMessage());
    }
  }
  
  private ConfigNode readProperties(String rootName, Properties props) {
    ConfigNode root = new ConfigNodeImpl(rootName);
    Enumeration e = props.keys();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      String value = props.getProperty(key);
      // The index must be above 0, so a key that starts with a dot, such as ".a", has index 0 and
      // is kept as a root property.
      if (key.indexOf(SEPARATOR) > 0) {
        NodePath path = splitString(key);
        // A leading segment equal to rootName is dropped, so with rootName "app" both "app.db.url"
        // and "db.url" land on node db/url; a one-segment path such as "app." is kept and creates
        // a child named "app".
        if (rootName.equals(path.get(0))) {
          if (path.size() > 1) {
            path = path.getSubPath(1);
          }
        }
        ConfigNode currentNode = root;
        // Walks down the path, reusing the child findConfiguration returns for each name or adding
        // a new one, so keys that share a prefix share nodes.
        for (int i = 0; i < path.size(); i++) {
          String name = path.get(i);
          ConfigNodeImpl child = (ConfigNodeImpl)currentNode.findConfiguration(name);
          if (child == null) {
            child = new ConfigNodeImpl(name);
            currentNode.addConfig(child);
          }
          currentNode = child;
        }
        currentNode.setString(value);
      } else {
        root.setProperty(key, value);
      }
    }
    return root;
  }
  
  // Splits a key at "." into its path elements
  private NodePath splitString(String s) {
    NodePath path = new NodePath();
    // Empty tokens are skipped, so "a..b" becomes the path [a, b].
    StringTokenizer st = new StringTokenizer(s, ".");  
    while (st.hasMoreTokens()) {
      path.add(st.nextToken()); 
    }
    return path;
  }

}
