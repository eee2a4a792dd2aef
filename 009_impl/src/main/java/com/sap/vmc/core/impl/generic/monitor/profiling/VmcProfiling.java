package com.sap.vmc.core.impl.generic.monitor.profiling;

/**
 * A stock Java VM has no profiler: no run is ever profiling, none can be created (null), and there
 * is nothing to sync or flush.
 */
public abstract class VmcProfiling extends com.sap.vmc.core.monitor.profiling.VmcProfiling {

	/**
	 * No profiler exists. Creating and looking up give null, enumerating gives an empty array, and
	 * sync and flush do nothing.
	 */
	public static final class DelegateImpl extends com.sap.vmc.core.monitor.profiling.VmcProfiling.Delegate {
		public com.sap.vmc.core.monitor.profiling.VmcProfiling createProfiling(String storageDirectory, String name) { return null; }
		public boolean isProfiling() { return false; }
		public void syncProfiling(Filter state) {}
		public void flushProfiling() {}
		public com.sap.vmc.core.monitor.profiling.VmcProfiling getProfiling(int id) { return null; }
		public com.sap.vmc.core.monitor.profiling.VmcProfiling[] enumProfiling() { return new com.sap.vmc.core.monitor.profiling.VmcProfiling[0]; }
	}
}
