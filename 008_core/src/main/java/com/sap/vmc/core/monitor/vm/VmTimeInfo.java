package com.sap.vmc.core.monitor.vm;

/**
 * This class should be only api class that retrieves information about time from the VM.
 */
public interface VmTimeInfo
{
	/**
	 * @return The time in milliseconds since 1st January 1970 in GMT from the point where the last memory GC terminated.
	 */
	public long getLastUsedTime();
	
	/**
	 * @return The total net cpu time used by the VM (without GC).
	 */
	public long getCpuTime();
	
	/**
	 * @return The cpu time used by the VM for operating system needs (e.g. syscalls, JNI stubs).
	 */
	public long getSystemTime();
	
	/**
	 * @return The cpu time used by the VM to execute Java bytecodes.
	 */
	public long getUserTime();
	
	/**
	 * @return The total time (<code>realTime - gcTime - idleTime</code>).
	 */
	public long getProcessingTime();
}
