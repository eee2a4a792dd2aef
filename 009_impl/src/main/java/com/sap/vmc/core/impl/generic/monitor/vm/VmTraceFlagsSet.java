package com.sap.vmc.core.impl.generic.monitor.vm;

/**
 * This class represents a set of flags used to control Java VM trace actions.
 * 
 * This interface is not really part of the public VMC client API and must not be used directly. 
 * <p>
 * <b>WARNING: This interface is subject to change.</b>
 * 
 * @see com.sap.vmc.core.monitor.vm.VmTrace
 */
public final class VmTraceFlagsSet extends com.sap.vmc.core.monitor.vm.VmTraceFlagsSet
{
	
	/**
	 * Delegate to {@link VmTraceFlagsSet}. 
	 */
	public static final class VmTraceFlagsSetDelegateImpl implements VmTraceFlagsSetDelegate
	{
	    /**
	     * Returns a description of the flag; this implementation provides none and returns null.
	     * @see VmTraceFlagsSet#getFlagDescription(int)
	     */
		public String getFlagDescription ( final int flag )
		{
		    // Callers must expect null for every flag index.
		    return null;
		}
	}



}
