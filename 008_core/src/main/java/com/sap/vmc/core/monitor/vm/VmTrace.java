package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.FactoryBase;

public class VmTrace
{
	private static VmTraceDelegate delegate;

	static
	{
		// Resolved once when the class loads. If no implementation is found the delegate stays
		// null, and every static method below then throws NullPointerException.
		delegate = Factory.getInstance();
	}
	
	/**
	 * @return This returns the current SAPTraceLevel.
	 */
	public static int getSAPTraceLevel()
	{
		// All methods forward to the one shared delegate. They add no checks of their own; flag
		// validity is left to the implementation.
		return delegate.getSAPTraceLevel();
	}
	
	/**
	 * Use this to sets all flags in the VmTraceFlagSet
	 * @param traceFlags the flags to be set
	 */
	public static void setTraceFlags(VmTraceFlagsSet traceFlags)
	{
		delegate.setTraceFlags(traceFlags);
	}
	
	/**
	 * Use this to set a single flag. If you want to set more than one flag, use setTraceFlags(VmTraceFlagsSet)
	 * @param flag use the number corresponding to the flag that you want to set. use static flags from VmTraceFlagsSet to check the flag number.  
	 */
	public static void setTraceFlag(int flag)
	{
		delegate.setTraceFlag(flag);
	}
	
	/**
	 * Use this to clear a single flag. 
	 * @param flag use the number corresponding to the flag that you want to clear. use static flags from VmTraceFlagsSet to check the flag number.  
	 */
	public static void clearTraceFlag(int flag)
	{
		delegate.clearTraceFlag(flag);
	}
	
	/**
	 * This sends a stackdump to stdout of all threads. 
	 */
	public static void printStackDump()
	{
		delegate.printStackDump();
	}
	
	/**
	 * use this to get a stackdump from all threads. The output will return the same information as printStackDump(), but will return it as a String.
	 * @return the stakdump from all threads. Use this for further processing
	 */
	public static String getStackDumpAsString()
	{
		return delegate.getStackDumpAsString();
	}
	
	/**
	 * The Factory for the VmTrace delegator.
	 */
	static class Factory extends FactoryBase
	{
		/**
		 * @return VmTraceDelegate The delegated VmTrace instance.
		 */
		static VmTraceDelegate getInstance()
			{
		 		VmTraceDelegate delegate = null;
		 		
		 		try
		 		{
		 			// Only ClassNotFoundException is caught here, so any other failure from
		 			// createImplementation escapes the static initializer and makes VmTrace
		 			// unusable.
		 			delegate = (VmTraceDelegate)createImplementation(VmTraceDelegate.class);
		 		}
		 		catch(ClassNotFoundException e)
		 		{
		 			//Without an implementation the delegate stays null.
		 		}
		 		return delegate;
			} 
	}
	
	/**
	 * The delegator for the VmTrace.
	 */
	protected interface VmTraceDelegate
	{
		/**
		 * @return This returns the current SAPTraceLevel.
		 */
		public int getSAPTraceLevel();
		
		/**
		 * Use this to sets all flags in the VmTraceFlagSet
		 * @param traceFlags the flags to be set
		 */
		public void setTraceFlags(VmTraceFlagsSet traceFlags);
		
		/**
		 * This sends a stackdump to stdout of all threads. 
		 */
		public void printStackDump();
		
		/**
		 * use this to get a stackdump from all threads. The output will return the same information as printStackDump(), but will return it as a String.
		 * @return the stakdump from all threads. Use this for further processing
		 */
		public String getStackDumpAsString();
		
		/**
		 * Use this to set a single flag. If you want to set more than one flag, use setTraceFlags(VmTraceFlagsSet)
		 * @param flag use the number corresponding to the flag that you want to set. use static flags from VmTraceFlagsSet to check the flag number.  
		 */
		public void setTraceFlag(int flag);
		
		/**
		 * Use this to clear a single flag. 
		 * @param flag use the number corresponding to the flag that you want to clear. use static flags from VmTraceFlagsSet to check the flag number.  
		 */
		public void clearTraceFlag(int flag);
	}
}
