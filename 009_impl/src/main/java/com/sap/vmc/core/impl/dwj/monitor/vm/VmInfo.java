/*
 * Binds native methods for the program name and the last-used time when the class loads. Its
 * delegate adds those values to the inherited state and time info. State info uses the VM index
 * carried in the info object, while time info uses the index the natives report for the current
 * VM.
 */
package com.sap.vmc.core.impl.dwj.monitor.vm;

import com.sap.vmc.core.impl.cvm.monitor.vm.VmStateInfoImpl;
import com.sap.vmc.core.impl.cvm.monitor.vm.VmTimeInfoImpl;
import com.sap.vmc.core.impl.cvm.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.krn.natives.Natives;

public class VmInfo extends com.sap.vmc.core.monitor.vm.VmInfo
{
    /**
     * Registration runs in the static initializer, so the natives are bound before any method here
     * can call them.
     */
    static
    {
        Natives.registerNatives(VmInfo.class);
    }


    private static native void setProgramName0(String pProgramName);
    

    static native String getProgramName0(int pIndex);


    public static native long getLastUsedTime0(int pIndex);


	public static class VmInfoDelegateImpl extends com.sap.vmc.core.impl.cvm.monitor.vm.VmInfo.VmInfoDelegateImpl
	{
	    public void setProgramName(String pProgramName)
		{
			VmInfo.setProgramName0(pProgramName);
		}
	    
	    
	    public VmStateInfo getStateInfo()
	    {
	    	VmStateInfoImpl tInfo = (VmStateInfoImpl)super.getStateInfo();
	    	
	    	tInfo.setProgramName(VmInfo.getProgramName0(tInfo.getVmIndex() ) );
	    	
	    	return tInfo;
	    }


	    public VmTimeInfo getTimeInfo()
	    {
	    	int tVmIndex = VmNatives.getCurrentVmIndex0();
	    	
	    	VmTimeInfoImpl tInfo = (VmTimeInfoImpl)super.getTimeInfo();
	    	
	    	// The value is scaled by 1000 the same way as in VmImpl, so both paths give the same
	    	// number.
	    	tInfo.setLastUsedTime(((long)VmInfo.getLastUsedTime0( tVmIndex )) * 1000L);
	    	
	    	return tInfo;
	    }
	    
	    
	    public VmJITInfo getJITInfo()
		{
			return super.getJITInfo();
		}
	}
}
