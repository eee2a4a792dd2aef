/*
 * Gets monitoring data about the running VM and its threads by calling VmNatives, which return
 * byte buffers, and parsing each buffer with a DiagBufReader into an Impl object. Each VM-wide
 * query first reads the current VM index, then fetches that VM's UUID, and passes both to the
 * native call. Per-thread queries take a native thread id, or a Thread that getThreadId0 turns
 * into one. On IOException every query except getProfilingInfo returns null. The setters label the
 * calling thread with client, user, session, request, application or component names.
 */
package com.sap.vmc.core.impl.cvm.monitor.vm;

import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.impl.common.monitor.vm.Util;
import com.sap.vmc.core.impl.cvm.monitor.profiling.VmProfilingInfoImpl;
import com.sap.vmc.core.impl.cvm.monitor.vm.natives.VmNatives;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.ExtendedVmSnapshot;
import com.sap.vmc.core.monitor.vm.MonitorInfo;
import com.sap.vmc.core.monitor.vm.ThreadAppInfo;
import com.sap.vmc.core.monitor.vm.ThreadIOInfo;
import com.sap.vmc.core.monitor.vm.ThreadMemoryInfo;
import com.sap.vmc.core.monitor.vm.ThreadSnapshot;
import com.sap.vmc.core.monitor.vm.ThreadStateInfo;
import com.sap.vmc.core.monitor.vm.ThreadTimeInfo;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.util.diag.DiagBufReader;

import java.io.IOException;

public class VmInfo extends com.sap.vmc.core.monitor.vm.VmInfo {
	
	/**
	 * Implements the parent's VmInfoDelegate and holds no fields, so each call goes straight to
	 * the natives and builds new result objects.
	 */
	public static class VmInfoDelegateImpl implements VmInfoDelegate {

		public VmInfoDelegateImpl () {}

		/**
		 * Builds the identifier of the current VM from its index and UUID through Util.encode. The
		 * index must be read first because the UUID lookup takes it. This is the only synchronized
		 * method in the delegate.
		 */
		public synchronized String encode () {
			int vmIndex = VmNatives.getCurrentVmIndex0 (); 
			byte [] vmUuid = VmNatives.getVmUuid0 (vmIndex);
			
			return Util.encode (vmIndex, vmUuid);
		}

		public int[] getAllThreadIds() {
			return VmNatives.getAllThreadIds0();
		}

		/**
		 * Parses the snapshots of all threads from one native buffer in a single pass. An
		 * IOException anywhere gives null, never a partial array.
		 */
		public ThreadSnapshot[] getAllThreadSnapshot() {
			try {
				byte[] threadSnapshots = VmNatives.getVmAllThreadSnapshots0();
				DiagBufReader reader = new DiagBufReader(threadSnapshots);
				return ThreadSnapshotImpl.readThreadSnapshots(reader);
			} catch (IOException ioe) {
				return null;
			}
		}

		public VmDebugInfo getDebugInfo() {
			try {
				// Asks for the UUID of the index just read, so both values name the same VM. The
				// same index-then-UUID step opens each VM-wide query below.
				int vmIndex = VmNatives.getCurrentVmIndex0 (); 
				byte [] vmUuid = VmNatives.getVmUuid0 (vmIndex);
				byte [] debugInfo = VmNatives.getVmDebugInfo0 (vmIndex, vmUuid);
				DiagBufReader reader = new DiagBufReader (debugInfo);
				return new VmDebugInfoImpl (reader);
			} catch (IOException ioe) {
				return null;
			}
		}

		/**
		 * Passes the native flag through without parsing.
		 */
		public boolean getApplDebuggingFlag() {
			return VmNatives.getApplDebuggingFlag0();
		}

		/**
		 * Unlike the other VM-wide queries, this one does not return null when parsing fails.
		 */
		public VmProfilingInfo getProfilingInfo() {
			try {
				int vmIndex = VmNatives.getCurrentVmIndex0 (); 
				byte [] vmUuid = VmNatives.getVmUuid0 (vmIndex);
				byte [] profilingInfo = VmNatives.getVmProfilingInfo0 (vmIndex, vmUuid);
				DiagBufReader reader = new DiagBufReader (profilingInfo);
				return new VmProfilingInfoImpl(reader);
			} catch (IOException ioe) {
				final Tracer tracer = TracerFactory.getTracer(VmInfo.class);
				// Records the exception through the class tracer before the fallback is built, so
				// the failure is still visible.
				tracer.catching(ioe);

				// Returns a generic VmProfilingInfoImpl built from null instead of null, so
				// callers of this method get an object even when the buffer could not be read.
				return new com.sap.vmc.core.impl.generic.monitor.profiling.VmProfilingInfoImpl (null);
			}
		}

		public VmMemoryInfo getMemoryInfo() {
			try {
				int vmIndex = VmNatives.getCurrentVmIndex0 (); 
				byte [] vmUuid = VmNatives.getVmUuid0 (vmIndex);
				byte [] memoryInfo = VmNatives.getVmMemoryInfo0 (vmIndex, vmUuid);
				DiagBufReader reader = new DiagBufReader (memoryInfo);
				return new VmMemoryInfoImpl (reader);
			} catch (IOException ioe) {
				return null;
			}
		}

		/**
		 * Parses every monitor record from one native buffer and returns null on IOException.
		 */
		public MonitorInfo[] getMonitorInfo() {
			try {
				byte[] threadSnapshots = VmNatives.getMonitorInfos0();
				DiagBufReader reader = new DiagBufReader(threadSnapshots);
				return MonitorInfoImpl.readMonitorInfos(reader);
			} catch (IOException ioe) {
				return null;
			}
		}

		/**
		 * Reads the extended snapshot without passing a VM index or UUID. On IOException it prints
		 * the stack trace and returns null.
		 */
		public ExtendedVmSnapshot getSnapshot() {
			try {
				byte [] snapshot = VmNatives.getExtendedVmSnapshot0();
				DiagBufReader reader = new DiagBufReader (snapshot);
				return new ExtendedVmSnapshotImpl (reader);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return null;
			}
		}

		public VmStateInfo getStateInfo() {
			try {
				int vmIndex = VmNatives.getCurrentVmIndex0 (); 
				byte [] vmUuid = VmNatives.getVmUuid0 (vmIndex);
				byte [] stateInfo = VmNatives.getVmStateInfo0 (vmIndex, vmUuid);
				DiagBufReader reader = new DiagBufReader (stateInfo);
				return new VmStateInfoImpl (reader);
			} catch (IOException ioe) {
				return null;
			}
		}
		
		/**
		 * A null native buffer means there is no I/O data for that id, so null is returned without
		 * building a reader. The same check guards each per-thread query below.
		 */
		public ThreadIOInfo getThreadIOInfo (int threadId) {
			try {
				byte [] threadIOInfo = VmNatives.getThreadIOInfo0 (threadId);
				if (threadIOInfo == null)
					return null;
				else {
					DiagBufReader reader = new DiagBufReader (threadIOInfo);
					return new ThreadIOInfoImpl (reader);
				}
			} catch (IOException ioe) {
				return null;
			}
		}
		
		/**
		 * Maps the Thread to its native id and calls the int overload, so both overloads share one
		 * parsing path. The other Thread overloads work the same way.
		 */
		public ThreadIOInfo getThreadIOInfo (Thread thread) {
			return getThreadIOInfo(VmNatives.getThreadId0 (thread));
		}
		
		public ThreadMemoryInfo getThreadMemoryInfo (int threadId) {
			try {
				byte [] threadMemoryInfo = VmNatives.getThreadMemoryInfo0 (threadId);
				if (threadMemoryInfo == null)
					return null;
				else {
					DiagBufReader reader = new DiagBufReader (threadMemoryInfo);
					return new ThreadMemoryInfoImpl (reader);
				}
			} catch (IOException ioe) {
				return null;
			}
		}
		
		public ThreadMemoryInfo getThreadMemoryInfo (Thread thread) {
			return getThreadMemoryInfo (VmNatives.getThreadId0 (thread));
		}

		
		/**
		 * Parses one thread's snapshot with the ThreadSnapshotImpl constructor, whereas
		 * getAllThreadSnapshot uses readThreadSnapshots for a whole array.
		 */
		public ThreadSnapshot getThreadSnapshot (int threadId) {
			try {
				byte [] threadSnapshot = VmNatives.getThreadSnapshot0 (threadId);
				if (threadSnapshot == null)
					return null;
				else {
					DiagBufReader reader = new DiagBufReader (threadSnapshot);
					return new ThreadSnapshotImpl (reader);
				}
			} catch (IOException ioe) {
				return null;
			}
		}
		
		public ThreadSnapshot getThreadSnapshot (Thread snapshot) {
			return getThreadSnapshot (VmNatives.getThreadId0 (snapshot));
		}

		public ThreadStateInfo getThreadStateInfo (int threadId) {
			try {
				byte [] threadStateInfo = VmNatives.getThreadStateInfo0 (threadId);
				if (threadStateInfo == null)
					return null;
				else {
					DiagBufReader reader = new DiagBufReader (threadStateInfo);
					return new ThreadStateInfoImpl (reader);
				}
			} catch (IOException ioe) {
				return null;
			}
		}
		
		public ThreadStateInfo getThreadStateInfo (Thread thread) {
			return getThreadStateInfo(VmNatives.getThreadId0 (thread));
		}
		
		public ThreadTimeInfo getThreadTimeInfo (int threadId) {
			try {
				byte [] threadTimeInfo = VmNatives.getThreadTimeInfo0 (threadId);
				if (threadTimeInfo == null)
					return null;
				else {
					DiagBufReader reader = new DiagBufReader (threadTimeInfo);
					return new ThreadTimeInfoImpl (reader);
				}
			} catch (IOException ioe) {
				return null;
			}
		}
		
		public ThreadTimeInfo getThreadTimeInfo (Thread thread) {
			return getThreadTimeInfo (VmNatives.getThreadId0 (thread));
		}
		
		public ThreadAppInfo getThreadAppInfo (Thread thread) {
			return getThreadAppInfo(VmNatives.getThreadId0 (thread));
		}
		
		/**
		 * Follows the same null-check-then-parse path as the other per-thread queries, producing a
		 * ThreadAppInfoImpl.
		 */
		public ThreadAppInfo getThreadAppInfo (int threadId) {
			try {
				byte [] threadStateInfo = VmNatives.getThreadAppInfo0 (threadId);
				if (threadStateInfo == null)
					return null;
				else {
					DiagBufReader reader = new DiagBufReader (threadStateInfo);
					return new ThreadAppInfoImpl (reader);
				}
			} catch (IOException ioe) {
				return null;
			}
		}
		
		/**
		 * The time counters come from the buffer for the VM index and UUID read here.
		 */
		public VmTimeInfo getTimeInfo() {
			try {
				int vmIndex = VmNatives.getCurrentVmIndex0 (); 
				byte [] vmUuid = VmNatives.getVmUuid0 (vmIndex);
				byte [] timeInfo = VmNatives.getVmTimeInfo0 (vmIndex, vmUuid);
				DiagBufReader reader = new DiagBufReader (timeInfo);
				return new VmTimeInfoImpl (reader);
			} catch (IOException ioe) {
				return null;
			}
		}
		
		public void setProgramName (String pgmName) {}
		
		/**
		 * Each setter labels the calling thread, not a chosen one, so it must run on the thread
		 * whose work is being tagged.
		 */
		public void setClient (String client) {
			VmNatives.setClient0 (Thread.currentThread (), client);
		}
		
		public void setUser (String user) {
			VmNatives.setUser0 (Thread.currentThread (), user);
		}
		
		public void setSessionId (String sessionId) {
			VmNatives.setSessionId0 (Thread.currentThread (), sessionId);
		}
		
		public void setRequestId (String requestId) {
			VmNatives.setRequestId0 (Thread.currentThread (), requestId);
		}
		
		public void setApplicationName (String compName) {
			VmNatives.setApplicationName0 (Thread.currentThread (), compName);
		}
		
		public void setComponentName (String compName) {
			VmNatives.setComponentName0 (Thread.currentThread (), compName);
		}

		/**
		 * VmJITInfoImpl reads four int counters and a long from this buffer in a fixed order.
		 */
		public VmJITInfo getJITInfo() {
			try {
				int vmIndex = VmNatives.getCurrentVmIndex0 (); 
				byte [] vmUuid = VmNatives.getVmUuid0 (vmIndex);
				byte [] jitInfo = VmNatives.getJITInfo0 (vmIndex, vmUuid);
				DiagBufReader reader = new DiagBufReader (jitInfo);
				return new VmJITInfoImpl (reader);
			} catch (IOException ioe) {
				return null;
			}
		}
		
	}	

}
