/*
 * Links a kernel event to a repository refresh: register installs the single handler instance for
 * the EVENT mask. Each delivery calls refreshRepositories with the argument "vmcdb:", whatever
 * event value is passed in.
 */
package com.sap.vmc.application.admin.impl;

import com.sap.vmc.application.admin.AppManagerFactory;
import com.sap.vmc.krn.events.VmcEventContainer;
import com.sap.vmc.krn.events.VmcEventHandler;

/**
 * Reacts on deployment events by refreshing the repositories.
 */
public class DeployEventHandler implements VmcEventHandler {

    private static final int EVENT = 0x01000000 >> 15;
	private static final DeployEventHandler INSTANCE = new DeployEventHandler();

    // Implement com.sap.vmc.krn.events.VmcEventHandler interface
    @SuppressWarnings("deprecation")
    public void run(int event) {
        AppManagerFactory.getInstance().refreshRepositories("vmcdb:");
    }

    public static void register() {
        VmcEventContainer.registerEventHandler(INSTANCE, EVENT);
    }
		
	/**
	 * Uses the same instance and mask as register, so that registration is the one removed.
	 */
	public static void unregister() {
        VmcEventContainer.unregisterEventHandler(INSTANCE, EVENT);
	}
	
}
