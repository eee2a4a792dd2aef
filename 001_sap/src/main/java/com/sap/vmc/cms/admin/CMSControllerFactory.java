package com.sap.vmc.cms.admin;

import com.sap.vmc.logging.Location;
import com.sap.vmc.service.core.ServiceManager;

/**
 * Provides access to an instance of the CMSController interface.
 */
public class CMSControllerFactory {

	private static Location LOG = Location
			.getLocation(CMSControllerFactory.class);

	/**
	 * The instance of the CMSController interface.
	 */
	protected static CMSController controller;

	/**
	 * Get the implementation instance of CMSController. Loads the CMS library
	 * if no controller is set yet.
	 * 
	 * @return the CMSController instance
	 */
	public static CMSController getInstance() {

		// The CMS library is expected to assign controller while loading; without that this
		// returns null.
		if (controller == null) {
			ServiceManager.loadLibrary("CMS");
		}

		return controller;
	}
}
