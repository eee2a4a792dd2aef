package com.sap.vmc.logging.impl;

import com.sap.vmc.logging.impl.config.LocalConfiguration;
import com.sap.vmc.logging.impl.config.ServiceConfiguration;
import com.sap.vmc.logging.impl.config.SharedConfiguration;
import com.sap.vmc.logging.impl.config.SharedRuntimeConfiguration;
import com.sap.vmc.logging.impl.logical.LogicalLog;
import com.sap.vmc.logging.impl.logical.LogicalLogName;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.util.HashMap;
import java.util.Map;

/**
 *		Auxiliary class to simplify and accelerate access to other logging classes.
 */
final public class Globals {
	
	/**
	 * Update all global objects and clear the cache of effective log controller names.
	 * @param ls the logging service
	 * @param sc	the service configuration
	 * @param ss	the shared configuration
	 * @param sd	the shared runtime configuration
	 * @param ld	the local configuration
	 */
	public static void update(LoggingService ls, ServiceConfiguration sc,
					SharedConfiguration ss, SharedRuntimeConfiguration sd,
					LocalConfiguration ld) {
		// Replaces all configuration access points together; callers read these static fields
		// directly.
		loggingService = ls;
		serviceConfiguration = sc;
		sharedConfiguration = ss;
		sharedRuntimeConfiguration = sd;
		localConfiguration = ld;
		// A new configuration can add or remove logical logs, so names cached under the old one
		// are dropped by starting a fresh map.
		synchronized(cacheLock) {
			effectiveLogControllerNames = new HashMap();
		}
	}
	
	/**
	 * Get the effective log controller name for the String given as parameter.
	 * The effective log controller is the name which defines the severity 
	 * effectively applied when logging a message.
	 * The effective log controller name for the given parameter is looked up in
	 * the map {@code effectiveLogControllerNames}, if it was found there it is returned.
	 * Otherwise, starting with the given name, the name is checked for having a logical log.
	 * As long as no logical log exists for it, the name is replaced by its parent name.
	 * The first name with an existing logical log is the effective log controller name.
	 * If no parent name is left, the result is the last parent name obtained ({@code null}
	 * if there is none).
	 * In any case the result is entered into the map {@code effectiveLogControllerNames}
	 * for optimizing performance in case of further calls for the same parameter.
	 * @param lcName the log controller name
	 * @return the name of the controller
	 */
	static String getEffectiveLogControllerName(String lcName) {			
		String eln;
		// The lookup and the insert happen under one lock, so two threads cannot interleave a miss
		// and a put.
		synchronized(cacheLock) {
			// retrieve the effective log controller name from the map
			eln =(String) effectiveLogControllerNames.get(lcName);
			// A name cached as null reads the same as a miss and is worked out again on every
			// call.
			if (eln == null) {
				// compute the effective controller name.
				eln = lcName;
				LogicalLog ll;
				// walk up the parent names until a logical log is found.
				String[] cnts = null;
				do {
					ll = sharedConfiguration.getLogicalLog(eln);
					if (ll == null) {
						// ll not found, try parent log controller name.
						if (cnts == null) {
							// One two-slot array is reused for every split while walking up the
							// tree; slot 0 receives the parent name.
							cnts = new String[2];
						}
						LogicalLogName.splitParentAndChildName(eln, cnts);
						eln = cnts[0];
					}
				} while(ll == null && eln != null);
				effectiveLogControllerNames.put(lcName, eln);
			}
		}
		return(eln);
	}

	/**
	 * Lock guarding access to and replacement of {@code effectiveLogControllerNames}.
	 */
	private static final Object cacheLock = new Object();

	/**
	 * The logging service in use.
	 */
	static LoggingService loggingService = LoggingService.getInstance();
	
	/**
	 * Access points to the configuration data.
	 */
	static ServiceConfiguration serviceConfiguration;
	static SharedConfiguration sharedConfiguration;
	static SharedRuntimeConfiguration sharedRuntimeConfiguration;
	static LocalConfiguration localConfiguration;

	/**
	 * Map for caching the effective log controller names. The effective log controller
	 * is the dynamically defined relevant log for the severity settings.
	 */
	static Map effectiveLogControllerNames;
	
}
