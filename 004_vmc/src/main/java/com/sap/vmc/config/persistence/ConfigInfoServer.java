package com.sap.vmc.config.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Contains all applications.
 */
public class ConfigInfoServer 
{
    // Application names and ConfigInfoApp objects for all applications  
	private Map applications = new HashMap();


	/**
	 * Adds an application with all its components.
	 * @param config The application with all its configuration infos.
	 */
	public void add(ConfigInfoApp config) 
	{	
		if (config == null) throw new NullPointerException("config");
		
		// Saving in a hashmap in upper case
		String appName = config.getAppName().toUpperCase();		
		// Names that differ only in case share one key, so a later add replaces the earlier
		// application.
		applications.put(appName, config);
	}
    
	
	/**
	 * Returns the application configuration infos for the given 
	 * application name. Returns null if there is no
	 * configuration info for the given application.
	 * @param appName Name of the application.
	 * @return The application configuration infos for the given name.
	 */
	public ConfigInfoApp get(String appName)
	{
		// Searching in a hashmap in upper case
		return (ConfigInfoApp) applications.get(appName.toUpperCase());
	}

	
	/**
	 * Returns true if an application with the given name is known.
	 * @param appName Name of the application.
	 */
	public boolean containsApp(String appName)
	{
		// Searching in a hashmap in upper case
		return (applications.containsKey(appName.toUpperCase()));
	}

	
    /**
     * Returns all application names that are known on the server. 
     * @return All application names.
     */
    public String[] getAppNames() 
    {
    	Set 	keySet = applications.keySet();
        // The returned names are the upper-cased keys, not the names as passed to add.
        return (String[]) keySet.toArray(new String[keySet.size()]);
    }

    
    /**
     * Hilfsroutine fuer toString().
     */
    protected String fieldsToString() 
    {
    	return "applications=<" + applications + ">";
    }
    
    
    /**
     * Overwrites toString.
     */
    public String toString() 
    {
    return "ConfigInfoServer [" + fieldsToString() + "]";
    }

}
