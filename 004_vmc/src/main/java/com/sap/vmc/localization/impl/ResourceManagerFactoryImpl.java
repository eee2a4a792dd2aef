/*
 * Hands the base factory, through setDelegate in a static block run once at class initialization,
 * a delegate that builds a fresh ResourceManagerImpl for each non-null bundle name.
 */
package com.sap.vmc.localization.impl;

import com.sap.vmc.localization.ResourceManager;
import com.sap.vmc.localization.ResourceManagerFactory;

public class ResourceManagerFactoryImpl extends ResourceManagerFactory {

	static {
		setDelegate(new DelegateImpl());
	}
	
    /**
     * Delegate "implementation" for message handling in VMC.
     * 
     * @see com.sap.vmc.localization.ResourceManager
     * @see com.sap.vmc.localization.MessageResource
     */
	private static class DelegateImpl implements ResourceManagerFactory.Delegate {
		public ResourceManager get(final String name) {
			if(name == null) {
				throw new NullPointerException("The parameter \"name\" is null");
			}
			// Nothing is cached, so each call gives a new manager, and the name is first resolved
			// only when a message resource is requested.
			return new ResourceManagerImpl(name);
		}
	}

}
