/*
 * Memory info whose only live figure comes from Runtime.totalMemory: the overall and Java heap
 * consumption and allocation getters all return the JVM's current total heap, read again on each
 * call. Class, code, misc, shared pool, old generation fill counters and GC figures are all fixed
 * at 0.
 */
package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.monitor.vm.VmMemoryInfo;

public final class VmMemoryInfoImpl implements VmMemoryInfo
{
	/**
	 * Consumption equals allocation here because both read totalMemory, which includes free heap;
	 * e.g. a 256 MB heap with 40 MB in use reports 256 MB for both.
	 */
	public long getMemoryConsumption()			{ return Runtime.getRuntime().totalMemory(); }
	public long getMemoryAllocation()			{return Runtime.getRuntime().totalMemory(); }
	public long getJavaHeapMemoryConsumption()	{return Runtime.getRuntime().totalMemory(); }
	public long getJavaHeapMemoryAllocation()	{return Runtime.getRuntime().totalMemory(); }
	public long getClassesMemoryConsumption()	{ return 0; }
	public long getClassesMemoryAllocation()	{ return 0; }
	public long getCodeMemoryConsumption()		{ return 0; }
	public long getCodeMemoryAllocation()		{ return 0; }
	public long getMiscMemoryConsumption()		{ return 0; }
	public long getMiscMemoryAllocation()		{ return 0; }

	public long getSharedPoolSize() { return 0; }	
	public long getSharedMemoryConsumption() { return 0; }
	public long getSharedMemoryAllocation() { return 0; }
	public long getSharedClassesMemoryConsumption() { return 0; }
	public long getSharedClassesMemoryAllocation() { return 0; }
	public long getSharedCodeMemoryConsumption() { return 0; }
	public long getSharedCodeMemoryAllocation() { return 0; }
	public long getSharedDataMemoryConsumption() { return 0; }
	public long getSharedDataMemoryAllocation() { return 0; }
	public long getSharedMiscMemoryConsumption() { return 0; }
	public long getSharedMiscMemoryAllocation() { return 0; }

	public long getOldGenFilled50Counter() { return 0; }
	public long getOldGenFilled75Counter() { return 0; }
	public long getOldGenFilled90Counter() { return 0; }
	public long getGcCpuTime() { return 0; }
	public long getGcPageFaults() { return 0; }
	public long getGcNr() { return 0; }
	public long getFullGcNr() { return 0; }
}
