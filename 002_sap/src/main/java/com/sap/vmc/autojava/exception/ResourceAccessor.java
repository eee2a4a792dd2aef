package com.sap.vmc.autojava.exception;

import com.sap.vmc.localization.ResourceManager;
import com.sap.vmc.localization.ResourceManagerFactory;

/**
 * This class provides static access to the resource manager
 * used by the AutoJava library.
 * It has been implemented as a singleton
 */
public class ResourceAccessor {
	/**
	 * Both get() and getResourceBundleName() use this name, so tracing and the manager point at
	 * the same bundle.
	 */
	private static final String RESOURCE_BUNDLE_NAME =
			"com.sap.vmc.autojava.exception.AutoJavaResourceBundle";

	private static ResourceManager resManager = null;

	/**
	 * Returns an instance of the resource manager.
	 *
	 * @return the resource mananger for the given resource bundle
	 */
	public synchronized static ResourceManager get() {
		// Lazy creation under the class lock, so getManager runs only once, unless it returns
		// null, in which case it runs again on the next call.
		if (resManager == null)
		{
			resManager =
					ResourceManagerFactory.getManager(RESOURCE_BUNDLE_NAME);
		}

		return resManager;

	}

	/**
	 * Returns the resource bundle name. This method exists to support easier
	 * addition of the ResourceAccessor to logging and tracing.
	 *
	 * @return the name of the resource bundle
	 */
	public static String getResourceBundleName() {
		return RESOURCE_BUNDLE_NAME;
	}
}
