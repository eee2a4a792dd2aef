package com.sap.vmc.config.persistence;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds all information that identify configuration files for a given
 * application and its components.
 * The configuration infos are sorted by their version number represented
 * by an <code>Integer</code> object and a <code>Set</code> of
 * <code>ConfigInfoConfig</code> objects, one for each component, that has
 * the given version number. The versions are stored in descending order,
 * the newest version first.
 * There are two <code>SortedMap</code>s, one for base versions and one for
 * custom layers. A version of the config info for a given version number may
 * not exist. 
 */
public class ConfigInfoApp 
{
    /** Store name of application. */
    private String appName;
    
    /** Holds version numbers and all config infos for base versions. */
    private SortedMap baseVersions;
    
    /** Holds version numbers and all config infos for custom layers. */
    private SortedMap customVersions;


    /**
     * Creates an information object that stores all configuration files for
     * a given application. The application name must be not null
     */
    public ConfigInfoApp(String appName)
    {      
      if (appName == null) throw new NullPointerException("appName");
      this.appName = appName;
      baseVersions = new TreeMap();
      customVersions = new TreeMap();
    }
    
    
    /**
     * Returns the configuration infos for all components that have 
     * the given base version number. Returns an array of zero length 
     * if no configuration infos exist with the given version number.
     * @param versionNumber Version number of the requested configuration infos.
     * @return Configuration infos for the given version number.
     */
    public ConfigInfoConfig[] getConfigInfoBase(int versionNumber)
    {
        return getConfigInfo(versionNumber, baseVersions);
    }
    
    
    /**
     * Returns the configuration infos for all components that have 
     * the given custom layer version number. Returns an array of zero length 
     * if no configuration infos exist with the given version number.
     * @param versionNumber Version number of the requested configuration infos.
     * @return Configuration infos for the given version number.
     */
    public ConfigInfoConfig[] getConfigInfoCustom(int versionNumber)
    {
        return getConfigInfo(versionNumber, customVersions);
    }

    
    /**
     * Returns the configuration infos of all components that have 
     * the given version number. Returns an array of zero length 
     * if no configuration infos exist with the given version number.
     * The configuration infos are stored in the given SortedMap.
     * @param versionNumber
     * @param versions
     * @return The configuration infos for all components.
     */
    private ConfigInfoConfig[] getConfigInfo(int versionNumber, SortedMap versions)
    {
        Integer key;
        Set     infos;
        int     count;
       
        // Negative versions are rejected here, yet addConfigInfo accepts them, so such entries can
        // be added but never looked up by number.
        if (versionNumber < 0) throw new IllegalArgumentException("versionNumber < 0");
        // Keys are stored negated so that the ascending TreeMap lists the highest version first;
        // the lookup has to negate the same way.
        key = new Integer(-versionNumber);
        infos = (Set) versions.get(key);
        if (infos != null) {
            count = infos.size();
            if (count > 0) {
                return (ConfigInfoConfig[]) infos.toArray(
                       new ConfigInfoConfig[count]);
            }
        }
        return new ConfigInfoConfig[0];
    }

    
    /**
     * Adds a configuration info with its version number. The info is stored
     * in a base version <code>SortedMap</code>.
     * @param info A configuration info with a version number.
     */
    public void addConfigInfoBase(ConfigInfoConfig info) 
    {
        addConfigInfo(info, baseVersions);
    }

    
    /**
     * Adds a configuration info with its version number. The info is stored
     * in a custom version <code>SortedMap</code>.
     * @param info A configuration info with a version number.
     */
    public void addConfigInfoCustom(ConfigInfoConfig info) 
    {
        addConfigInfo(info, customVersions);
    }

    
    /**
     * Adds a configuration info with its version number. The info is stored
     * in the passed SortedMap. The parameter <code>info</code> must be not null.
     * @param info A configuration info with a version number.
     * @param versions The SortedMap to store the configuration infos for the requested version.
     */
    private void addConfigInfo(ConfigInfoConfig info, SortedMap versions) 
    {
        Integer versionNumber;
        Set     config_infos;
        
        if (info == null) throw new NullPointerException("info");
        // The tree sort a negative version number. Therefore the newest
        // version of a component is the first element in the configuration
        // info entry.
        versionNumber = new Integer(-info.getVersion());
        config_infos = (Set) versions.get(versionNumber);
        if (config_infos == null) {
            config_infos = new HashSet();
            versions.put(versionNumber, config_infos);
        }
        // The set uses ConfigInfoConfig.equals, so adding an info equal to one already present
        // does not change the map.
        config_infos.add(info);
    }
    
        
    /**
     * Returns the configuration info for the given logical component
     * with the newest version. Returns null if the logical component has
     * no configuration info. 
     * @param logicalName Logical name of a component.
     * @return The configuration info for the given component.
     */
    public ConfigInfoConfig getNewestConfigInfoBase(String logicalName)
    {
    	return getNewestConfigInfo(logicalName, baseVersions);   	
    }
        
    
    /**
     * Returns the configuration info for the given logical component
     * with the newest version. Returns null if the logical component has
     * no configuration info. 
     * @param logicalName Logical name of a component.
     * @return The configuration info for the given component.
     */
    public ConfigInfoConfig getNewestConfigInfoCustom(String logicalName)
    {
    	return getNewestConfigInfo(logicalName, customVersions);   	
    }
    
            
    /**
     * Returns the newest configuration info for the given logical component
     * with the newest version. 
     * @param logicalName Logical name of the component.
     * @param versions The <code>SortedMap</code> with all configuration
     *        infos for all versions of all components of this application.
     * @return The configuration info for the given component.
     */
    private ConfigInfoConfig getNewestConfigInfo(String logicalName, SortedMap versions)
    {
        ConfigInfoConfig        result;
        Set                     infos;
        Iterator                versions_iter;
        Iterator                infos_iter;
        ConfigInfoConfig        info;
        
        if (logicalName == null) throw new NullPointerException("logicalName");
        result = null;
        // Values are visited newest version first, so the first name match is the highest version
        // holding that component.
        versions_iter = versions.values().iterator();
        versionsLoop:
        while (versions_iter.hasNext()) {
            infos = (Set) versions_iter.next();
            infos_iter = infos.iterator();
            while (infos_iter.hasNext()) {
                info = (ConfigInfoConfig) infos_iter.next();
                if (logicalName.equals(info.getLogicalName())) {
                    result = info;
                    break versionsLoop;
                }
            }
        }
        return result;
    }
    
            
    /**
     * Returns an <code>Enumeration</code> of <code>ConfigInfoConfig</code>
     * arrays for all components that have the same version number.
     * This version number is <i>base</i> version number.
     * @return <code>Enumeration</code> of configuration infos.
     */
    public Enumeration enumBaseConfigInfos()
    {
        return enumConfigInfos(baseVersions);
    }
    
    
    /**
     * Returns an <code>Enumeration</code> of <code>ConfigInfoConfig</code>
     * arrays for all components that have the same version number.
     * This version number is the customer version number.
     * @return <code>Enumeration</code> of configuration infos.
     */
    public Enumeration enumCustomConfigInfos()
    {
        return enumConfigInfos(customVersions);
    }
    
    
        
    /**
     * Returns an <code>Enumeration</code> of <code>ConfigInfoConfig</code>
     * arrays for all components that have the same version number.
     * The configuration infos are stored in the passed SortedMap.
     * This map holds the base version or the customer version configuraion infos.
     * @param versions The SortedMap to store the configuration infos for the requested version.
     * @return <code>Enumeration</code> of configuration infos.
     */
    private Enumeration enumConfigInfos(SortedMap versions)
    {
        final Iterator                  it;
        
        it = versions.values().iterator();
        // The returned enumeration reads the live map; adding versions while it is in use may make
        // the iterator throw ConcurrentModificationException.
        return new Enumeration() {

            ConfigInfoConfig[]      mInfos;
            
            public boolean hasMoreElements()
            {
                Set         infos;
                int         count;
                
                // Empty or null sets are skipped, so each element is a non-empty array for one
                // version, newest first.
                while (mInfos == null) {
                    if (!it.hasNext()) {
                        return false;
                    } else {
                        infos = (Set) it.next();
                        if (infos == null) continue;
                        count = infos.size();
                        if (count > 0) {
                            mInfos = (ConfigInfoConfig[])
                                infos.toArray(new ConfigInfoConfig[count]);
                            break;
                        }
                    }
                }
                return true;
            }
            
            
            public Object nextElement()
            {
                ConfigInfoConfig[]      infos;
                
                if (!hasMoreElements()) throw new NoSuchElementException();
                infos = mInfos;
                // Clearing the buffer makes the next hasMoreElements advance to the following
                // version.
                mInfos = null;
                return infos;
            }
        };
    }
        

    /**
     * Returns count of base versions.
     * @return Version count.
     */
    public int getVersionBaseCount()
    {
        return baseVersions.size();
    }
    
    
    /**
     * Returns count of custom versions.
     * @return Version count.
     */
    public int getVersionCustomCount()
    {
        return customVersions.size();
    }
        
    
    /**
     * Returns the name of the application
     * @return The name of the application.
     */
    public String getAppName()
    {
      return appName;
    }
        

    /**
     * Hilfsroutine fuer toString().
     */
    protected String fieldsToString()
    {
        return "appName=<" + appName + ">, " + 
        	"baseVersions=<" + baseVersions + ">, " + 
        	"customVersions=<" + customVersions + ">";
    }

    
    /**
     * Overwrites toString.
     */
    public String toString()
    {
        return "ConfigInfoApp [" + fieldsToString() + "]";
    }
        
}
