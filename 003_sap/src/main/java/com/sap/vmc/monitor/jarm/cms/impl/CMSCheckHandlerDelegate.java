package com.sap.vmc.monitor.jarm.cms.impl;

import com.sap.vmc.monitor.jarm.ConfMonitor;
import com.sap.vmc.monitor.jarm.IJarmDataRecipient;
import com.sap.vmc.monitor.jarm.cms.ICMSCheck;
import com.sap.vmc.monitor.jarm.cms.ICMSCheckHandlerDelegate;
import com.sap.vmc.monitor.jarm.impl.LogWriter;

import java.util.Hashtable;

/**
 * The singleton class CMSCheckHandlerDelegate hides the traceability
 * check implementation for the CMS JARM traceability.
 * It registers an ICMSCheck implementation object for the
 * propagation of informations from the monitoring data recipient
 * (CMSJarmDataRecipient) about request processing into the CMS.
 * It hashes the ICMSCheck implementation object to the corresponding
 * monitoring data recipient in order to enable deregistration and
 * cleanup, when a specific ICMSCheck implementation must be deregistered.
 */
public class CMSCheckHandlerDelegate implements ICMSCheckHandlerDelegate {

	private static CMSCheckHandlerDelegate instance = 
		new CMSCheckHandlerDelegate();

	// Internal fields:
	private static CMSJarmDataRecipient cmsRecipient = 
		new CMSJarmDataRecipient();
	// for deregistration
	private static Hashtable cmsCheckToRecipient = new Hashtable(15);
		
	/**
	 * Empty, private constructor.
	 */
	private CMSCheckHandlerDelegate() {
	}
	
	/**
	 * Returns the sole instance of this class.
	 */
	public static CMSCheckHandlerDelegate getInstance() {
		return instance;
	}

	// Api-Methods:
	// ============

	/**
	 * Register an already implemented ICMSCheck for request traceability.
	 * Returns <code>true</code>, if successful, <code>false</code> otherwise.
	 * @param iCMSCheck ICMSCheck implementation object
	 */
	public boolean registerCMSCheck(ICMSCheck iCMSCheck) {
		// A check already in the map is refused, so the same ICMSCheck can never be registered
		// twice.
		if (iCMSCheck == null || cmsCheckToRecipient.get(iCMSCheck) != null) {
			LogWriter.logWriteError(0, 29); 
			return false;
		}
		// The shared recipient is pointed at the new check before registering, so a later call
		// here replaces the check used by the single shared recipient.
		cmsRecipient.iCMSCheck = iCMSCheck;
		if ( ConfMonitor.registerDataRecipient(cmsRecipient) == true ) {
			// Only a recipient accepted by ConfMonitor is mapped, so deRegisterCMSCheck finds
			// exactly those that were registered.
			cmsCheckToRecipient.put(iCMSCheck, cmsRecipient);
			// registered data recipient
			LogWriter.logWriteInfo(0, 30);
			return true;
		} else {
			// no data recipient registered
			LogWriter.logWriteError(0, 29); 
			return false;
		}	
	}

	/**
	 * Register an already implemented ICMSCheck for request traceability.
	 * Returns <code>true</code>, if successful, <code>false</code> otherwise.
	 * @param iCMSCheck ICMSCheck implementation object
	 * @param rcp       IJarmDataRecipient implementation object
	 */
	public boolean registerCMSCheck(ICMSCheck iCMSCheck, 
									IJarmDataRecipient rcp) {
		if (iCMSCheck == null ||
			cmsCheckToRecipient.get(iCMSCheck) != null ||
			rcp == null) {
			LogWriter.logWriteError(0, 29); 
			return false;
		}
		// The caller's own recipient is registered instead of the shared one; it is not given
		// iCMSCheck here.
		if ( ConfMonitor.registerDataRecipient(rcp) == true ) {
			cmsCheckToRecipient.put(iCMSCheck, rcp);
			// registered data recipient
			LogWriter.logWriteInfo(0, 30);
			return true;
		} else {
			// no data recipient registered
			LogWriter.logWriteError(0, 29); 
			return false;
		}	
	}

	/**
	 * Deregister an already implemented ICMSCheck for request traceability.
	 * Returns <code>true</code>, if successful, <code>false</code> otherwise.
	 * @param iCMSCheck ICMSCheck implementation object
	 */
	public boolean deRegisterCMSCheck(ICMSCheck iCMSCheck) {
		IJarmDataRecipient recip;
		if (iCMSCheck == null ||
			(recip=(IJarmDataRecipient)
				   cmsCheckToRecipient.remove(iCMSCheck)) == null) {
			LogWriter.logWriteError(0, 31);
			return false;
		}
		// The result reflects ConfMonitor, so false here can follow a removed mapping.
		return ConfMonitor.deRegisterDataRecipient(recip);
	}

}
