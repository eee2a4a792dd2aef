package com.sap.vmc.config.persistence;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.impl.Converter;
import com.sap.vmc.config.persistence.db.OpenSQLConfigWriter;
import com.sap.vmc.config.persistence.file.XMLConfigReader;

import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Properties;

/** Uploads the XML configuration specified in the file or stream
 * to the database. A directory stream is not supported because
 * the logical name can not be deduced from the file name.
 */
public class XMLUpload {


  /**
   * Only PERSISTENCE_OPENSQL is handled by writeConfig; PERSISTENCE_JDBC is rejected there with an
   * exception.
   */
  public final static int PERSISTENCE_JDBC    = 1;
  public final static int PERSISTENCE_OPENSQL = 2;


  /** Reads the XML configuration from the file named by the pathname
   * <code>XMLFile</code>, creates a configuration tree and uploads
   * it to the database with properties specified by the parameters.
   * No logging is done.
   *
   * @param xmlFile              File name of pathname of XML tree file
   * @param attributesToNodes    <code>true</code> if attributes of nodes should be stored in the database.
   * @param propertyTagName      Property tag name
   * @param propertyNameName
   * @param propertyValueName
   * @param application          Name of upper level application
   * @param logical              Logical name of uploaded application
   * @param version              Version of upoaded application
   * @param base                 <CODE>true</CODE> if uploaded application is a base version
   * @param persistence          <CODE>PERSISTENCE_JDBC</CODE> or
   *                             <CODE>PERSISTENCE_OPENSQL</CODE> for database persistence 
   * @param cn                   Connection to the database.
   * @param compName             Component name.
   * @throws ConfigStorageException 
   * 
   * @see Converter.propsToNodes
   * @see Converter.nodesToProps
   */
  public static void uploadXML(File xmlFile, boolean attributesToNodes,
                           String propertyTagName,
                           String propertyNameName, String propertyValueName,
                           String application, String logical, int version, 
						   boolean base, int persistence, Connection cn,
						   String compName) throws ConfigStorageException
  {
    XMLConfigReader   xmlReader;
    ConfigNode    root;
    Properties          properties;

    xmlReader = new XMLConfigReader();
    properties = new Properties();
    // The properties object is filled by the reader but not passed on to the writer.
    root = xmlReader.readConfig(xmlFile, properties);
    
    writeConfig(root, attributesToNodes, propertyTagName,
            propertyNameName, propertyValueName, application,
            logical, version, base, persistence, cn, compName);        
  }
    
    
  
  /** Reads the XML configuration from <code>inputStream</code>, creates a
   * configuration tree and uploads it to the database with properties 
   * specified by the parameters.
   * No logging is done.
   *
   * @param inputStream         Input stream with XML tree.
   * @param attributesToNodes   <code>true</code> if attributes of nodes should be stored in the database.
   * @param propertyTagName
   * @param propertyNameName
   * @param propertyValueName
   * @param application         Name of upper level application
   * @param logical             Logical name of uploaded application
   * @param version             Version of upoaded application
   * @param base                <CODE>true</CODE> if uploaded application is a base version
   * @param persistence         <CODE>PERSISTENCE_JDBC</CODE> or
   *                            <CODE>PERSISTENCE_OPENSQL</CODE> for database persistence 
   * @param cn                  Connection to the database
   * @param compName            Component name
   * @throws ConfigStorageException 
   * 
   * @see Converter.propsToNodes
   * @see Converter.nodesToProps
   */
  public static void uploadXML(InputStream inputStream, boolean attributesToNodes,
                           String propertyTagName,
                           String propertyNameName, String propertyValueName,
                           String application, String logical, int version, 
						   boolean base, int persistence, Connection cn,
						   String compName) throws ConfigStorageException
  {
    ConfigNode    root;
    Properties        properties;

    properties = new Properties();
     
    root = XMLConfigReader.readConfig(inputStream, properties);
    writeConfig(root, attributesToNodes, propertyTagName,
          propertyNameName, propertyValueName, application, 
          logical, version, base, persistence, cn, compName);        
  }
  
  
  
  private static void writeConfig(ConfigNode root, boolean attributesToNodes,
                           String propertyTagName,
                           String propertyNameName, String propertyValueName,
                           String application, String logical, int version, 
						   boolean base, int persistence, Connection cn,
						   String compName) throws ConfigStorageException
  {
    boolean             properties;
    OpenSQLConfigWriter     opensqlWriter;

    // Property grouping only takes place when all three names are given; any null name skips it.
    properties = (propertyTagName != null) &&
                 (propertyNameName != null) &&
                 (propertyValueName != null);
                 
    // Attributes are moved into nodes before property grouping runs, so the grouping sees the
    // converted nodes.
    if (attributesToNodes) {
      Converter.propsToNodes(root);
    }
                   
    if (properties) {
      Converter.nodesToProps(root, propertyTagName,
                   propertyNameName, propertyValueName);
    }
    
    // The Connection cn is not passed to the writer.
    switch (persistence) {
      case PERSISTENCE_OPENSQL:
        opensqlWriter = new OpenSQLConfigWriter();
        opensqlWriter.writeConfig(application, logical, version, base, root, compName);
        break;
      default:
        // Thrown after the tree has already been converted in place, so root is left modified when
        // the persistence value is unknown.
        throw new IllegalArgumentException("Unknown persistence");
    }
  }
}
