package com.sap.vmc.locking;

import com.sap.vmc.internationalization.MessageResourceManager;
import com.sap.vmc.internationalization.ResourceManagerFactory;

/**
 * ResourceAccessor class which is used to access additional properties of the
 * <code>ResourceManager</code> API for the Locking.
 * 
 */
public abstract class ResourceAccessor {

	private final static String RESOURCE_BUNDLE_NAME = "com.sap.vmc.locking.LockingResourceBundle";
	private final static String MESSAGE_CLASS_NAME   = "SVMCRT_LOCKING";
	private static MessageResourceManager resManager = null;

	
	/**
	 * Gives the <code>ResourceManager</code> for the Locking.
	 * <br>
	 * 
	 * @return ResourceManager
	 */
	public synchronized static MessageResourceManager get() {
		if(resManager == null) 
			resManager = ResourceManagerFactory.getInstance().getMessageResourceManager(getMessageClassName());
		
		return resManager;
	}

	/**
	 * Gives the name of the corresponding resource bundle that is located in
	 * the same package as the ResourceAccessor.
	 * 
	 * @return Name of associated Resource bundle
	 */
	public static String getResourceBundleName() {
		return RESOURCE_BUNDLE_NAME;
	}

	/**
	 * @return The name of the message class from the associated resource bundle
	 */
	public static String getMessageClassName() {
		return MESSAGE_CLASS_NAME;
	}

}
