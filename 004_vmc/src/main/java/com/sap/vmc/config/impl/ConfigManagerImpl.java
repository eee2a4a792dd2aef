package com.sap.vmc.config.impl;

import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigInfo;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.ConfigManagerAdmin;
import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.config.persistence.ConfigInfoApp;
import com.sap.vmc.config.persistence.ConfigInfoConfig;
import com.sap.vmc.config.persistence.ConfigInfoServer;
import com.sap.vmc.config.persistence.ConfigReader;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.config.persistence.ReaderFactory;
import com.sap.vmc.config.persistence.db.OpenSQLBrowser;
import com.sap.vmc.config.persistence.file.DirectoryBrowser;
import com.sap.vmc.logging.Location;
import com.sap.vmc.service.core.Lifecycle;
import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.ServiceException;
import com.sap.vmc.service.core.VersionInfo;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * The configuration management service ("ConfigManagement"). When it is initialized it browses its
 * stores: the directory named by the setting <code>vmc.config.dir</code>, else the folder
 * <code>config</code> of the class path (see DirectoryBrowser for the layout) and, with the setting <code>vmc.config.opensql=true</code>, the configuration tables
 * of the database. A configuration is read when it is retrieved; its newest custom version is
 * merged over its newest base version.
 */
public class ConfigManagerImpl implements Service, Lifecycle, ConfigManager, ConfigManagerAdmin, LoggingConstants {

  /** The setting that names the configuration directory. */
  public static final String DIR_PROPERTY = "vmc.config.dir";

  /** The folder of the class path with the configurations that ship with the program. */
  private static final String SHIPPED_DIR = "config";

  /** The setting that switches the configurations of the database on. */
  public static final String OPENSQL_PROPERTY = "vmc.config.opensql";

  private static final Location location = Location.getLocation(ConfigManagerImpl.class);

  private static final VersionInfo VERSION = new VersionInfo(1, 0, 0);

  /** The configurations found; <code>null</code> while the service is not initialized. */
  private ConfigInfoServer server;

  public String getName()
  {
    return "ConfigManagement";
  }

  public VersionInfo getVersion()
  {
    return VERSION;
  }

  public Class getServiceInterface()
  {
    return ConfigManager.class;
  }

  public Object getServiceObject()
  {
    return this;
  }

  public void releaseServiceObject(Object serviceObject)
  {
  }

  /**
   * The stores are browsed into a local object that is assigned only when all succeed, so a failed
   * init leaves the service unavailable. The directory is browsed before the database.
   */
  public void init() throws ServiceException
  {
    ConfigInfoServer found = new ConfigInfoServer();
    try {
      File dir = getDirectory();
      if (dir != null) {
        new DirectoryBrowser(dir).parse(found);
      }
      // True only when the system property is set to "true", in any case.
      if (Boolean.getBoolean(OPENSQL_PROPERTY)) {
        new OpenSQLBrowser().parse(found);
      }
    } catch (ConfigStorageException e) {
      location.traceThrowableT(500, "Cannot browse the configurations", e);
      // The cause is traced just above; the exception carries only its message.
      throw new ServiceException("Cannot browse the configurations: " + e.getMessage());
    }
    server = found;
  }

  public void start()
  {
  }

  public boolean isAvailable()
  {
    return server != null;
  }

  /**
   * Callable only after a successful init: server is null until then.
   */
  public String[] getAvailableApplications()
  {
    return server.getAppNames();
  }

  /**
   * Lists every entry of the arrays the base enumeration yields; custom configurations are not
   * listed. An unknown application gives an empty array.
   */
  public ConfigInfo[] getConfigurationInfos(String appName)
  {
    List result = new ArrayList();
    ConfigInfoApp app = server.get(appName);
    if (app != null) {
      for (Enumeration e = app.enumBaseConfigInfos(); e.hasMoreElements();) {
        ConfigInfoConfig[] infos = (ConfigInfoConfig[]) e.nextElement();
        for (int i = 0; i < infos.length; i++) {
          result.add(infos[i]);
        }
      }
    }
    return (ConfigInfo[]) result.toArray(new ConfigInfo[result.size()]);
  }

  public Configuration retrieveConfig(String appName, String logicalName) throws ConfigException
  {
    ConfigInfoApp app = server.get(appName);
    if (app == null) {
      return null;
    }
    // Upper-cased before lookup, so "abc" and "ABC" name the same configuration.
    String name = logicalName.toUpperCase();
    ConfigInfoConfig base = app.getNewestConfigInfoBase(name);
    ConfigInfoConfig custom = app.getNewestConfigInfoCustom(name);
    ConfigNode root = (base != null) ? read(base.getLocation(), "") : null;
    if (custom != null) {
      // a custom properties file names the nodes below the root of the base configuration
      ConfigNode customRoot = read(custom.getLocation(), (root != null) ? root.getName() : "");
      // A custom configuration without a base stands alone; otherwise its data replaces the base's
      // where it has data.
      if (root == null) {
        root = customRoot;
      } else if (customRoot != null) {
        root.mergeConfig(customRoot);
      }
    }
    // Null when neither version exists or both reads give null.
    return (root == null) ? null : new ConfigurationImpl(root);
  }

  /**
   * Unlike retrieveConfig, this returns one location: the newest custom one if there is any, else
   * the newest base one.
   */
  public URI getLocation(String appName, String logicalName)
  {
    ConfigInfoApp app = server.get(appName);
    if (app == null) {
      return null;
    }
    String name = logicalName.toUpperCase();
    ConfigInfoConfig info = app.getNewestConfigInfoCustom(name);
    if (info == null) {
      info = app.getNewestConfigInfoBase(name);
    }
    return (info == null) ? null : info.getLocation();
  }

  /**
   * @return the directory the setting names, else the folder <code>config</code> of the class path
   *         (the configurations that ship with the program), <code>null</code> if there is none
   */
  private static File getDirectory() throws ConfigStorageException
  {
    // The setting wins even when it names no existing directory.
    String dir = System.getProperty(DIR_PROPERTY);
    if (dir != null) {
      return new File(dir);
    }
    URL shipped = ConfigManagerImpl.class.getClassLoader().getResource(SHIPPED_DIR);
    // The shipped folder is used only as a plain file URL; inside a jar there is no File to
    // browse, so no directory is browsed.
    if (shipped == null || !"file".equals(shipped.getProtocol())) {
      return null;
    }
    try {
      // toURI undoes escapes such as %20 that the URL keeps.
      return new File(shipped.toURI());
    } catch (URISyntaxException e) {
      throw new ConfigStorageException(e.getMessage());
    }
  }

  private static ConfigNode read(URI uri, String rootName) throws ConfigStorageException
  {
    ConfigReader reader = ReaderFactory.getReader(null, uri);
    // A URI no reader handles is an error, not an absent configuration.
    if (reader == null) {
      throw new ConfigStorageException("No reader for configuration " + uri);
    }
    Properties props = new Properties();
    // An empty root name is passed for a base configuration.
    props.setProperty("rootName", rootName);
    return reader.readConfig(uri, props);
  }
}
