package com.sap.vmc.core.impl.generic.monitor.vm;

/**
 * Generic implementation of virtual machine tracing.
 */
public final class VmTrace extends com.sap.vmc.core.monitor.vm.VmTrace
{

	/**
	 * Delegate class for {@link VmTrace}.
	 */
	public static final class VmTraceDelegateImpl implements VmTrace.VmTraceDelegate
	{
		/**
		 * Locally kept trace flags.
		 */
		private final com.sap.vmc.core.monitor.vm.VmTraceFlagsSet flags = new com.sap.vmc.core.monitor.vm.VmTraceFlagsSet();
		
		/**
		 * Clears the flag with the given index.
		 * @see VmTrace#clearTraceFlag
		 */
		public void clearTraceFlag(int traceIndex)
		{
			// Changes only this delegate's local set; the running VM is not affected.
			flags.clearFlag( traceIndex );
		}

		/**
		 * Returns the internally used trace level.
		 * @see VmTrace#getSAPTraceLevel()
		 */
		public int getSAPTraceLevel()
		{
			// no SAP trace level available
			return -1;
		}

		/**
		 * Returns a dump of the current Java stack as string; this implementation returns an empty string.
		 * @see VmTrace#getStackDumpAsString()
		 */
		public String getStackDumpAsString()
		{
			// An empty string rather than null, so callers can append it without a null check.
			return "";
		}

		/**
		 * Does nothing in this implementation.
		 * @see VmTrace#printStackDump()
		 */
		public void printStackDump()
		{
		}

		/**
		 * Sets the trace flag with the given index
		 * @see VmTrace#setTraceFlag
		 */
		public void setTraceFlag(int traceIndex)
		{
			// Sets the bit only in the local set, the same way as clearTraceFlag.
			flags.setFlag( traceIndex );
		}
	    
		/**
		 * Sets the trace flags 
		 * @see VmTrace#setTraceFlags
		 */
		public void setTraceFlags(com.sap.vmc.core.monitor.vm.VmTraceFlagsSet setflags)
		{
			// The local set is cleared first, so the call replaces it; flags missing from setflags
			// end up cleared, not kept.
			flags.clearAllFlags();
			// The bound is inclusive, so the highest index is copied too; a null setflags throws
			// NullPointerException only after the local flags have already been cleared.
			for ( int i=0; i <= com.sap.vmc.core.monitor.vm.VmTraceFlagsSet.getMaxTraceFlag(); i++ )
				if ( com.sap.vmc.core.monitor.vm.VmTraceFlagsSet.isValidFlag( i ) && setflags.isSet( i ) )
					flags.setFlag( i );
		}

	}
}
