/*
 * JIT info in which every compile counter and the maximum working memory are fixed at 0; the
 * package-private constructor limits creation to this package.
 */
package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmJITInfo;

public final class VmJITInfoImpl implements VmJITInfo
{
	VmJITInfoImpl()
	{
	}
	
	public int getAllCompileAttempt()
	{
		return 0;
	}

	public int getAllCompileSucceed()
	{
		return 0;
	}

	public int getAllCompileFailOutOfMemory()
	{
		return 0;
	}

	public int getAllCompileFailNotCompilable()
	{
		return 0;
	}

	public long getAllMaxWorkingMemory()
	{
		return 0;
	
	}

}
