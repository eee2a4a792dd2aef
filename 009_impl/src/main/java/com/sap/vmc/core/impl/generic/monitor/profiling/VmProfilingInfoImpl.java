/*
 * Holds the port range given to the constructor; getProfilingPort returns -1 whatever that range
 * is.
 */
package com.sap.vmc.core.impl.generic.monitor.profiling;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.PortRange;

public class VmProfilingInfoImpl implements VmProfilingInfo {
	private PortRange portRange;
	public VmProfilingInfoImpl(PortRange portRange) { this.portRange = portRange;} 
	public PortRange getDefaultProfilingPortRange() { return portRange;}
	public int getProfilingPort() { return -1;}
}
