package com.sap.vmc.core.monitor.vm;

/**
 * Holds information about compilation and JITing.
 */
public interface VmJITInfo {
	/**
	 * @return The total number of compilation attempts
	 */
	public int getAllCompileAttempt();

	/**
	 * @return The total number of successful compilations
	 */
	public int getAllCompileSucceed();

	/**
	 * @return  The total number of compilations failed because of an out of memory condition
	 */
	public int getAllCompileFailOutOfMemory();

	/**
	 * @return The total number of compilations failed because of a non-compilable method (e.g. too many dimensions)
	 */
	public int getAllCompileFailNotCompilable();

	/**
	 * @return The maximum amount of working memory used.
	 */
	public long getAllMaxWorkingMemory();
}
