package com.sap.vmc.monitor.jarm.e2e.impl;

import com.sap.vmc.monitor.jarm.ConfMonitor;
import com.sap.vmc.monitor.jarm.IJarmDataRecipient;
import com.sap.vmc.monitor.jarm.e2e.IE2ECheck;
import com.sap.vmc.monitor.jarm.e2e.IE2ECheckHandlerDelegate;
import com.sap.vmc.monitor.jarm.impl.LogWriter;

import java.util.Hashtable;

/**
 * The singleton class E2ECheckHandlerDelegate hides the traceability
 * check implementation for the E2E JARM traceability.
 * It registers an IE2ECheck implementation object for the
 * propagation of informations from the monitoring data recipient
 * (E2EJarmDataRecipient) about request processing into the E2E.
 * It hashes the IE2ECheck implementation object to the corresponding
 * monitoring data recipient in order to enable deregistration and
 * cleanup, when a specific IE2ECheck implementation must be deregistered.
 */
public class E2ECheckHandlerDelegate implements IE2ECheckHandlerDelegate {
     
	private static E2ECheckHandlerDelegate instance = 
		new E2ECheckHandlerDelegate();

	// Internal fields:
	private static E2EJarmDataRecipient e2eRecipient = 
		new E2EJarmDataRecipient();
	// for deregistration
	private static Hashtable e2eCheckToRecipient = new Hashtable(15);
		
	/**
	 * Empty, private constructor.
	 */
	private E2ECheckHandlerDelegate() {
	}
	
	/**
	 * Returns the sole instance of this class.
	 */
	public static E2ECheckHandlerDelegate getInstance() {
		return instance;
	}

	// Api-Methods:
	// ============

	/**
	 * Register an already implemented IE2ECheck for request traceability.
	 * Returns <code>true</code>, if successful, <code>false</code> otherwise.
	 * @param iE2ECheck IE2ECheck implementation object
	 */
	public boolean registerE2ECheck(IE2ECheck iE2ECheck) {
		if (iE2ECheck == null ||
			e2eCheckToRecipient.get(iE2ECheck) != null) {
			LogWriter.logWriteError(0, 26); 
			return false;
		}
		// The shared recipient is pointed at the new check before registering, so a later call
		// here replaces the check used by the single shared recipient.
		e2eRecipient.iE2ECheck = iE2ECheck;
		if ( ConfMonitor.registerDataRecipient(e2eRecipient) == true ) {
			// Only a recipient accepted by ConfMonitor is mapped, so deRegisterE2ECheck finds
			// exactly those that were registered.
			e2eCheckToRecipient.put(iE2ECheck, e2eRecipient);
			// registered data recipient
			LogWriter.logWriteInfo(0, 27);
			return true;
		} else {
			// no data recipient registered
			LogWriter.logWriteError(0, 26); 
			return false;
		}	
	}

	/**
	 * Register an already implemented IE2ECheck for request traceability.
	 * Returns <code>true</code>, if successful, <code>false</code> otherwise.
	 * @param iE2ECheck IE2ECheck implementation object
	 * @param rcp       IJarmDataRecipient implementation object
	 */
	public boolean registerE2ECheck(IE2ECheck iE2ECheck,
									IJarmDataRecipient rcp) {
		if (iE2ECheck == null ||
			e2eCheckToRecipient.get(iE2ECheck) != null ||
			rcp == null) {
			LogWriter.logWriteError(0, 26); 
			return false;
		}
		// The caller's own recipient is registered instead of the shared one; it is not given
		// iE2ECheck here.
		if ( ConfMonitor.registerDataRecipient(rcp) == true ) {
			e2eCheckToRecipient.put(iE2ECheck, rcp);
			// registered data recipient
			LogWriter.logWriteInfo(0, 27);
			return true;
		} else {
			// no data recipient registered
			LogWriter.logWriteError(0, 26); 
			return false;
		}	
	}

	/**
	 * Deregister an already implemented IE2ECheck for request traceability.
	 * Returns <code>true</code>, if successful, <code>false</code> otherwise.
	 * @param iE2ECheck IE2ECheck implementation object
	 */
	public boolean deRegisterE2ECheck(IE2ECheck iE2ECheck) {
		IJarmDataRecipient recip;
		if (iE2ECheck == null ||
			(recip=
			 (IJarmDataRecipient) e2eCheckToRecipient.remove(iE2ECheck)) ==
			 null) {
			LogWriter.logWriteError(0, 28);
			return false;
		}
		// The result reflects ConfMonitor, so false here can follow a removed mapping.
		return ConfMonitor.deRegisterDataRecipient(recip);
	}

}
