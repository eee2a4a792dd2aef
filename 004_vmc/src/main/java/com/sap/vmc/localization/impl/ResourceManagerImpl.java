package com.sap.vmc.localization.impl;

import com.sap.vmc.classload.impl.RelevantClassLoaderAccessor;
import com.sap.vmc.localization.MessageResource;
import com.sap.vmc.localization.ResourceException;
import com.sap.vmc.localization.ResourceManager;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Class imlpements ResourceManager interface for VMC client
 * Localization support.
 * @see ResourceManager
 *  
 */
public class ResourceManagerImpl implements ResourceManager {

	// Resource bundle name
	private String resourceBundleName = null;

	/**
	 * Standard constructor.
	 */
	public ResourceManagerImpl(String resourceBundleName) {
		// No null check here; a null name is only caught when it comes in through the factory
		// delegate.
		this.resourceBundleName = resourceBundleName;
	}

	/**
	 * Method returns an instance of the MessageResource object for specified Locale.
	 * The implementation is based upon java.util.ResourceBundle. Loading the
	 * properties from the Java resource jar files.
	 * @param locale -
	 *            locale for which messages have to be returned
	 */
	public MessageResource getMessageResource(Locale locale) throws ResourceException {
		// Missing messages return null by default.
		return getMessageResource(locale, true);
	}

	/**
	 * Method returns an instance of the MessageResource object for specified Locale.
	 * The implementation is based upon java.util.ResourceBundle. Loading the
	 * properties from the Java resource jar files.
	 * @param locale -
	 *            locale for which messages have to be returned
	 * @param returnNull -
	 *            flag specifying message result - true : resource shall either be
	 *            found or null is returned, in case message looked for is not existing
	 *            false : <id>???key???</id> is returned
	 */
	public MessageResource getMessageResource(Locale locale, boolean returnNull) throws ResourceException {
		MessageResource retValue = null;

		try {
			// Resolves the bundle through the class loader from RelevantClassLoaderAccessor, so
			// which bundles are found depends on that loader. Each call builds a new
			// MessageResourceImpl; the format cache it uses is static and shared by all instances.
			retValue = new MessageResourceImpl(ResourceBundle.getBundle(this.resourceBundleName, locale, 
																		RelevantClassLoaderAccessor.get()), returnNull, locale);
		} catch (MissingResourceException ex) {
			// Wraps the unchecked MissingResourceException into the checked ResourceException
			// declared by the interface, keeping the cause.
			throw new ResourceException("Resource not found", ex);
		}

		return retValue;
	}
}
