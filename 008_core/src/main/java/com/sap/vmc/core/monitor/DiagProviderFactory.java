package com.sap.vmc.core.monitor;

import com.sap.vmc.core.FactoryBase;

/**
 * Factory for getting hold of an implementation which is registered
 * for the DiagProvider interface.  Clients should call the
 * <code>get()</code> method to get hold of the configured diag
 * provider.  
 */
public class DiagProviderFactory extends FactoryBase {

	/**
	 * Remains null when no implementation is registered; callers of get() must expect null.
	 */
	private static DiagProvider diagProvider = null ;

	static {
		try {
			// Runs once when the class is first used; a missing implementation is swallowed
			// deliberately.
			diagProvider = (DiagProvider) createImplementation(DiagProvider.class) ;
		}
		catch (ClassNotFoundException ex) {			
			// Intentional, if no implementation is found, no
			// diagnostic info provider will be available.  
		}
	}

	public static DiagProvider get() {
		return diagProvider ;
	}	
}
