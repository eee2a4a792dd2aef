/*
 * Adapts checks of the util-side interface to the vmc handler. Registering wraps a check in a
 * SatCheckProxy, remembers the proxy keyed by the original check, and passes the proxy to the vmc
 * handler singleton; deregistering looks up that same proxy so the vmc side receives the object it
 * registered.
 */
package com.sap.util.monitor.jarm.sat.impl;

import com.sap.util.monitor.jarm.sat.ISatCheck;
import com.sap.util.monitor.jarm.sat.ISatCheckHandlerDelegate;

import java.util.HashMap;

/**
 * sat check delegate implementation
 *  
 */
public class SatCheckHandlerDelegate implements ISatCheckHandlerDelegate {

	private HashMap chackMap = new HashMap();
	
	/* (non-Javadoc)
	 * @see com.sap.util.monitor.jarm.sat.ISatCheckHandlerDelegate#registerSatCheck(com.sap.util.monitor.jarm.sat.ISatCheck)
	 */
	public boolean registerSatCheck(ISatCheck satCheck) {

    	com.sap.vmc.monitor.jarm.sat.ISatCheck newSatCheck = new SatCheckProxy(satCheck);
    	// Registering the same check twice replaces the stored proxy, so only the newest proxy can
    	// later be deregistered.
    	chackMap.put(satCheck,newSatCheck);
    	return com.sap.vmc.monitor.jarm.sat.impl.SatCheckHandlerDelegate.getInstance().registerSatCheck(newSatCheck);
    }

	/* (non-Javadoc)
	 * @see com.sap.util.monitor.jarm.sat.ISatCheckHandlerDelegate#deRegisterSatCheck(com.sap.util.monitor.jarm.sat.ISatCheck)
	 */
	public boolean deRegisterSatCheck(ISatCheck satCheck) {
		
		com.sap.vmc.monitor.jarm.sat.ISatCheck newSatCheck = (com.sap.vmc.monitor.jarm.sat.ISatCheck)chackMap.get(satCheck);
		if(newSatCheck != null){
			chackMap.remove(satCheck);
	    	return com.sap.vmc.monitor.jarm.sat.impl.SatCheckHandlerDelegate.getInstance().deRegisterSatCheck(newSatCheck);
		}
		// A check that was never registered here returns false without calling the vmc handler.
		return false;
	}

}
