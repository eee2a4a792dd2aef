package com.sap.vmc.config.persistence;

import com.sap.vmc.config.persistence.db.OpenSQLConfigReader;
import com.sap.vmc.config.persistence.file.PropertyConfigReader;
import com.sap.vmc.config.persistence.file.XMLConfigReader;

import java.net.URI;
import java.sql.Connection;

/**
 * The class ReaderFactory creates instances of classes for
 * reading data from different resources.
 */
public class ReaderFactory {
  
  /** Private constructor: Here no instances can be created.
   */
  private ReaderFactory()
  {
  }
  
  
  /** Returns a <code>ConfigReader</code> object for reading data
   * from a given connection and URI.
   * There is no assertion that the <code>ConfigReader</code> object
   * is usable with the connection and the URI.
   *
   * @param cn       Connection for data.
   * @param uri      URI of Configuration resource.
   * @return         ConfigReader object or <code>null</code>
   */
  public static ConfigReader getReader(Connection cn, URI uri)
  {
    String      scheme;
    String      query;
    
    // A URI with no scheme or query gives null parts, which match no branch, so null is returned.
    scheme = uri.getScheme();
    query  = uri.getQuery();
    
    ConfigReader reader = null;
    
    // File URIs choose the reader by the exact, case-sensitive query text "xml" or "properties".
    if ("file".equals(scheme)) {
      
      // File-Reader
      if ("xml".equals(query)) {
        reader = new XMLConfigReader();
      }
      else if ("properties".equals(query)) {
        reader = new PropertyConfigReader();
      }
    }
    else if ("opensql".equals(scheme)) {
      // The opensql scheme ignores the query.
      reader = new OpenSQLConfigReader();
    }
    
    return reader;
  }
}
