package com.sap.vmc.config.persistence.file;

import com.sap.vmc.config.impl.LoggingConstants;
import com.sap.vmc.config.persistence.ConfigBrowser;
import com.sap.vmc.config.persistence.ConfigInfoApp;
import com.sap.vmc.config.persistence.ConfigInfoConfig;
import com.sap.vmc.config.persistence.ConfigInfoServer;
import com.sap.vmc.config.persistence.ConfigStorageException;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LocalizableCategory;
import com.sap.vmc.logging.Location;
import com.sap.vmc.util.Utility;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// The root directory is expected to contain application sub dirs. Any other entries are ignored.
// Application sub dirs must contain a "base" sub dir and may contain a "custom" sub dir.
// Any other entries are ignored.
// The base and custom sub dirs may contain version sub dirs;
// version dirs (or the base/custom dir itself) contain config files.
/**
 * Gets information about the available configurations (one level above the
 * config documents).
 */
public class DirectoryBrowser
  implements ConfigBrowser, LoggingConstants
{
  
  /**
   * Version dir names are this prefix followed by exactly VERSION_PRECISION characters, so
   * "version_001" matches and "version_1" or "version_0001" is ignored.
   */
  public final static String VERSION_PREFIX = "version_";
  // e.g. version_001
  public static int VERSION_PRECISION = 3;
  // e.g. /base/version_007/x.xml
  public static String BASE_NAME = "base";
  // e.g. /custom/version_043/x.xml
  public static String CUSTOM_NAME = "custom";
  
  /**
   * Extensions include the leading dot so they can be compared directly with "." + the file's
   * extension in readConfigs.
   */
  public final static Set CONFIG_EXTENSIONS;
  
  static {
    Set extensions = new HashSet();
    extensions.add(".xml");
    extensions.add(".properties");
    // Wrapped as unmodifiable so callers cannot change which files count as configs.
    CONFIG_EXTENSIONS = Collections.unmodifiableSet(extensions);
  }
  
  
  private final static Location location = Location.getLocation(
    "com.sap.vmc.config.DirectoryBrowser"
  );
  
	private final static LocalizableCategory category =
	    LocalizableCategory.getCategory("/System/Server","ConfigManagement");

  /**
   * Never null; the constructor rejects a null directory.
   */
  private File baseDir;
  
  public DirectoryBrowser(File d) {
    if (d == null) {
      throw new NullPointerException("baseDir");
    }
    baseDir = d;
  }
  
  /**
   * Parses the given directory data into the server object.
   * The directory structure is expected to have the following structure
   * <ol>
   * <li>each application is represented by a sub directory of `baseDir'</li>
   * <li>the base configuration for every component of this application must
   *     be placed in the "base" sub directory.</li>
   * <li>custom configurations are defined inside the "custom" sub directory</li>
   * <li>the configurations may be grouped by their version number. this is
   *     achieved by sub directories of "base" and "custom". these directories
   *     are named like "version_001". Without such directories the files are
   *     read with version number 0.</li>
   * </ol>
   * <p>e.g. for an application named "WebApplication" the application dir
   * looks like this ("./" represents the <code>baseDir</code>)
   * <pre>
   * ./WebApplication
   * ./WebApplication/base/version_001/...props ...xml
   * ./WebApplication/custom/version_010/...props ...xml
   * ./WebApplication/custom/version_011/...props ...xml
   * ./WebApplication/custom/version_013/...props ...xml
   * </pre>
   * </p>
   * @param d the server node
   * @throws ConfigStorageException if the base directory does not exist or
   *     is not a directory
   */
  public void parse(ConfigInfoServer d) throws ConfigStorageException {
    // Read once per call so every debug check in this parse uses the same setting.
    boolean dbt = location.beDebug();
    if (dbt) 
      location.debugT("parseDirectory", "Started parsing of directory <{0}>.",
        Args.set(baseDir.getName())
      );

    // first level
    if (!baseDir.exists()) {
    	category.error(location,
			    "SVMCRT_CONF_MGM",
				7,
                "Directory <&1> does not exist.",
                baseDir);
      ConfigStorageException e = 
        new ConfigStorageException(
          "Dir '" + baseDir + "' does not exist."
        );
      location.throwing(e);
      throw e;
    } 
    // Checked after exists() so a missing directory and a plain file get separate messages and
    // message numbers.
    if (!baseDir.isDirectory()) {
    	category.error(location,
    		"SVMCRT_CONF_MGM",
    		8,
    		"Directory exists <&1>, but is not a directory.",
    		baseDir);
      ConfigStorageException e = new ConfigStorageException(
        "Directory exists '" + baseDir + "', but is not a directory"
      );
      location.throwing(e);
      throw e;
    }

    // second level
    // iterate over app dirs
    File[] content = baseDir.listFiles();
    // An entry is skipped rather than failing the whole parse when it is not a readable directory.
    for (int i = 0; i < content.length; i++) {
      File f = content[i];
      if (!(f.isDirectory() && f.canRead())) {
        if (dbt) {
          location.debugT("parseDirectory",
            "Ignoring directory entry <{0}>, because it does not match the criteria.",
            Args.set(f)
          );
        }
        continue;
      }

      String appName = f.getName();
      if (dbt)
        location.debugT("parseDirectory",
          "Found directory for application <{0}>, reading content.",
          Args.set(appName)
        );
      // Null means the app dir has no readable base dir; such apps are left out of the server
      // node.
      ConfigInfoApp configSet = readApplicationDir(appName, f);
      if (configSet != null) {
        d.add(configSet);
      } else {
        if (dbt)
          location.debugT("parseDirectory",
            "Content is not ok, not processing files for application <{0}>.",
            Args.set(appName)
          );
      }
    }
    
    if (dbt)
      location.debugT("parseDirectory", "Finished parsing of directory <{0}>.",
        Args.set(baseDir.getName())
      );
  }
  
  // third level
  // ret: the application's configuration info, or null if there is no base dir
  private ConfigInfoApp readApplicationDir(String appName, File dir) {
    boolean dbt = location.beDebug();
    File baseDirectory = new File(dir, BASE_NAME);
    File customDirectory = new File(dir, CUSTOM_NAME);
    
    // The application name is upper-cased, so "WebApp" and "webapp" dirs both map to "WEBAPP".
    ConfigInfoApp result = new ConfigInfoApp(appName.toUpperCase());
    
    // if there is no base directory, this dir can be ignored
    if (!(baseDirectory.exists()
          && baseDirectory.isDirectory() 
          && baseDirectory.canRead())
    ) {
      if (dbt)
        location.debugT("parseDirectory",
          "Ignoring directory entry <{0}>, because it does not contain a " +
          "directory for the base configuration.",
          Args.set(dir)
        );
      return null;
    }
    // there must alway be a base config directory for every application
    readVersions(baseDirectory, result, true);
    // A custom dir is optional; when it is missing only base configs are registered.
    if (customDirectory.exists()
        && customDirectory.isDirectory() 
        && customDirectory.canRead()
    ) {
      readVersions(customDirectory, result, false);
    }
    return result;
  }

  // fourth level
  private void readVersions(File dir, ConfigInfoApp configSet, boolean base) {
    boolean dbt = location.beDebug();
    // read additional version directories inside this dir
    FilenameFilter f = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        // The filter only checks the name, so plain files with a matching name pass and are
        // dropped by the directory check below.
        return name.startsWith(VERSION_PREFIX) 
          && (
            name.length() == VERSION_PREFIX.length() + VERSION_PRECISION
          );
      }
    };
    File[] versionDirs = dir.listFiles(f);
    // With no version dirs, the files sit directly in base or custom and get version 0.
    if ((versionDirs == null) || (versionDirs.length == 0)) {
      // there are no version dirs. So we assume the version is 0
      // and read config files from the dir itsself
      readConfigs(dir, 0, configSet, base);
      return;
    } 
    // from here we know, that versionDirs was found
    for (int i = 0; i < versionDirs.length; i++) { 
      File f2 = versionDirs[i];
      if (!(f2.isDirectory() && f2.canRead())) {
        continue;
      }
      // For "version_007" this leaves "007", which parses to 7.
      String tmp = f2.getName().substring(VERSION_PREFIX.length());
      int versionNumber;
      try {
        versionNumber = Integer.parseInt(tmp);
        if (dbt)
          location.debugT("findVersions", 
            "Found version dir <{0}>, version number is <{1}>.",
            Args.set(f2, tmp)
          );
        readConfigs(f2, versionNumber, configSet, base);
      } catch (NumberFormatException e) {
        category.warning(location,
            "SVMCRT_CONF_MGM",
            9,
            "Illegal version of directory name <&1> detected.",
            f2);
      }
    }
  }
  
  private void readConfigs(File dir, int versionNumber, ConfigInfoApp configSet,
        boolean base) {
    boolean dbt = location.beDebug();
    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++) {
      File f = files[i];
      String name = f.getName();
      // Files without an extension give "." + whatever Utility returns, which matches no entry in
      // CONFIG_EXTENSIONS, so they are ignored.
      String ext = "." + Utility.getExtension(name);
      
      if (dbt)
        location.debugT("readConfigs", 
          "Examining file <{0}> (name=<{1}>, extension=<{2}>.)",
          Args.set(f, name, ext)
        );
      if (CONFIG_EXTENSIONS.contains(ext)) {
        String logicalName = null;
        // Strips the extension, e.g. "server.xml" becomes "server".
        logicalName = name.substring(0, name.length() - ext.length());
        String appName = configSet.getAppName();
        String query = null;
		    // The query part records the file format so a reader can be chosen from the URI alone.
		    if (".xml".equals(ext)) {
          query = "xml";
        } else if (".properties".equals(ext)) {
          query = "properties";
        }
        
        URI fileURI = null;
        try {
          // The leading "/" yields a path of the form "//C:/..." or "///opt/..."; FileConfigReader
          // turns it back into a File through getPath().
          fileURI = new URI(
            FileConfigReader.PROTOCOL_TYPE, "", "/" + f.getAbsolutePath(), query,
            null
          );
    		} catch (URISyntaxException e) {
    			e.printStackTrace();
        }
        
        // When building the URI failed, fileURI is still null here and the entry is added anyway.
        ConfigInfoConfig info = new ConfigInfoConfig(appName.toUpperCase(), 
           logicalName.toUpperCase(), versionNumber, fileURI
        );
        if (dbt)
          location.debugT("readConfigs",
            "Adding file <{0}> to the configuration for application <{1}> " +
            "with version number <{2}>.",
            Args.set(f, appName, new Integer(versionNumber))
          );
        if (base) {
          configSet.addConfigInfoBase(info);
        } else {
          configSet.addConfigInfoCustom(info);
        }
      } else {
        if (dbt) 
            location.debugT("readConfigs",
            "Unknown extension <{0}>, ignoring file <{1}>.",
            Args.set(ext, f)
          );
      }
    }
  }
  
}
