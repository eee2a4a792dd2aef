/*
 * Makes the inherited delegate build this package's VmImpl, which adds the program name and
 * last-used time to its info objects.
 */
package com.sap.vmc.core.impl.dwj.monitor.vm;

import com.sap.vmc.core.monitor.vm.Vm;

public class VmFactory extends com.sap.vmc.core.monitor.vm.VmFactory
{
	public static class VmFactoryDelegateImpl extends com.sap.vmc.core.impl.cvm.monitor.vm.VmFactory.VmFactoryDelegateImpl
	{
		protected Vm getVm(int pIndex, byte[] pUuid)
		{
			return new VmImpl(pIndex, pUuid);
		}
	}
}
