/*
 * Extends the base VM view by asking native code, through VmInfo, for the program name and
 * last-used time of this VM's index. Those values are stored on the info objects that the
 * superclass builds.
 */
package com.sap.vmc.core.impl.dwj.monitor.vm;

import com.sap.vmc.core.impl.cvm.monitor.vm.VmJITInfoImpl;
import com.sap.vmc.core.impl.cvm.monitor.vm.VmStateInfoImpl;
import com.sap.vmc.core.impl.cvm.monitor.vm.VmTimeInfoImpl;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;

public class VmImpl extends com.sap.vmc.core.impl.cvm.monitor.vm.VmImpl
{
	protected VmImpl(int pIndex, byte[] pUuid)
	{
		super(pIndex, pUuid);
	}
	
	public VmTimeInfo getTimeInfo()
	throws InvalidVmException
	{
		VmTimeInfoImpl tInfo = (VmTimeInfoImpl)super.getTimeInfo();
		
		// The native value is scaled by 1000 before it is stored, so a native 5 becomes 5000.
		tInfo.setLastUsedTime((long)VmInfo.getLastUsedTime0( getVmIndex() ) * 1000L);
	
		return tInfo;
	}

	public VmStateInfo getStateInfo()
	throws InvalidVmException
	{
		VmStateInfoImpl tInfo = (VmStateInfoImpl)super.getStateInfo();
		
		tInfo.setProgramName(VmInfo.getProgramName0( getVmIndex() ) );
		
		return tInfo;		
	}
	
	public VmJITInfo getJITInfo()
	throws InvalidVmException
	{
		VmJITInfoImpl tInfo = (VmJITInfoImpl)super.getJITInfo();
		
		return tInfo;		
	}
}
