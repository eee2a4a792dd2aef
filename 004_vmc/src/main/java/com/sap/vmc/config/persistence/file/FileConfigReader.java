/*
 * Turns a file-scheme URI into a File and hands it, with reader options, to the subclass's
 * file-based readConfig. The URI overloads are final, so the scheme check always runs before a
 * subclass parses anything.
 */
package com.sap.vmc.config.persistence.file;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.persistence.ConfigReader;
import com.sap.vmc.config.persistence.ConfigStorageException;

import java.io.File;
import java.net.URI;
import java.util.Properties;

// implemented by:
//  <ul>
//    <li><code>PropertyConfigReader</code></li>
//    <li><code>XMLConfigReader</code></li>
//  </ul>
/**
 * Abstract class for parsing config files
 */
public abstract class FileConfigReader implements ConfigReader {
  
  /**
   * The scheme every accepted URI must carry; FileConfigWriter and DirectoryBrowser use this same
   * constant, so readers, writers and browsed URIs agree.
   */
  public final static String PROTOCOL_TYPE = "file";
  
  public FileConfigReader() {}
  
  public final ConfigNode readConfig(URI fileURI) throws ConfigStorageException {
      return readConfig(fileURI, new Properties());
  }
  
  public final ConfigNode readConfig(URI fileURI, Properties props) throws ConfigStorageException {
    // A URI without a scheme gives null here, which fails the equals check and is reported as
    // "Unknown protocol: null".
    String protocol = fileURI.getScheme();
    if (!PROTOCOL_TYPE.equals(protocol))
      throw new IllegalArgumentException("Unknown protocol: " + protocol);
      // Only the path is used, so a query on the URI such as "xml" or "properties" does not choose
      // the parser; the subclass decides the format.
      File file = new File(fileURI.getPath());
      return readConfig(file, props);    
  }

  public abstract ConfigNode readConfig(File fileURI, Properties props) throws ConfigStorageException;
  
}
