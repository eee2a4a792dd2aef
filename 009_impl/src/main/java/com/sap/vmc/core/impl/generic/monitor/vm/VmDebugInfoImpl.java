package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.DebugConstants;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;

/**
 * A stock Java VM has no debugging on demand: the debugger is never active.
 */
public final class VmDebugInfoImpl implements VmDebugInfo
{
	private final PortRange defaultPortRange;

	VmDebugInfoImpl(PortRange defaultPortRange)
	{
		this.defaultPortRange = defaultPortRange;
	}

	public boolean isDebugOnDemandSupported()	{ return false; }
	/**
	 * Only the port range comes from outside. It is returned as it was passed.
	 */
	public PortRange getDefaultDebugPortRange()	{ return defaultPortRange; }
	public int getDebugState()					{ return DebugConstants.STATE_NOT_ACTIVE; }
	/**
	 * The port is -1, as no debugger is ever active.
	 */
	public int getDebugPort()					{ return -1; }
	public boolean getApplDebuggingFlag()		{ return false; }
}
