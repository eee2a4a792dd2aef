package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.Vm;

/**
 * A stock Java VM knows only itself: the one VM, whose handle is the empty string.
 */
public final class VmFactory extends com.sap.vmc.core.monitor.vm.VmFactory
{
	public static final class VmFactoryDelegateImpl implements VmFactoryDelegate
	{
		public Vm[] getAllVms()	{ return new Vm[] { new VmImpl() }; }

		public Vm decode(String encodedVmHandle)
		{
			// Only the empty handle decodes. Any other string, and null, gives null.
			return "".equals(encodedVmHandle) ? new VmImpl() : null;
		}
	}
}
