/*
 * Lazily gets a ResourceManager for the background-processing exception bundle and keeps it in a
 * static field; get() is synchronized so concurrent first calls don't fetch it twice.
 */
package com.sap.vmc.background.exception;

import com.sap.vmc.localization.ResourceManager;
import com.sap.vmc.localization.ResourceManagerFactory;

public class ResourceAccessor
{
	private static final String RESOURCE_BUNDLE_NAME =
				   "com.sap.vmc.background.exception.BPResourceBundle";
	
	private static ResourceManager resManager = null;
	
	public static synchronized ResourceManager get()
	{
		// If the factory returned null, the field stays null and the next call asks again.
		if (resManager == null) 
		{
			resManager = ResourceManagerFactory.getManager(RESOURCE_BUNDLE_NAME);
		}
		return resManager;
	}
	
	public static String getResourceBundleName()
	{
		return RESOURCE_BUNDLE_NAME;
	}
}
