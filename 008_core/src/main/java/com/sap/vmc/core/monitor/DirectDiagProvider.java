package com.sap.vmc.core.monitor;

/**
 * Interface which has to be implemented by providers of diagnostic
 * information directly without ipc.
 */
public interface DirectDiagProvider {

	/**
	 * Returns a array of shared closure names in the shared classes cache
	 * for all connected VMs.
	 * This method searches all connected VMs for installed sap shared
	 * closure jars and returns the set of found shared closure names
	 * without any duplicates.
	 * If no classes cache is defined, a empty array will be returned.
	 */
	String[] getSharedClosureNames();
	
	/**
	 * Returns a array of shared closure names in the shared classes cache
	 * for the requested VM.
	 * This method searches for installed sap shared closure jars and
	 * returns the set of found shared closure names if the bootstrap class
	 * loader was found.
	 * If no classes cache is defined, a empty array will be returned.
	 * @param classesCacheName name of a shared class cache which should be
	 * searched
	 * @param allGeneration true to search in all generations of the class
	 * cache or false for the newest generation only
	 */
	String[] getSharedClosureNames(String classesCacheName, boolean allGeneration);

}
