/*
 * VM info delegate that answers most queries with empty arrays, new default info objects, or null
 * for every overload taking a numeric thread id. Debug, profiling and state info read the static
 * settings kept in VmImpl. Its only own state is per-thread application info: setClient, setUser
 * and the similar setters store a value under a fixed key for the calling thread.
 * getThreadAppInfo, also reached through getThreadSnapshot, returns that thread's map wrapped in a
 * ThreadAppInfoImpl.
 */
package com.sap.vmc.core.impl.generic.monitor.vm;

import com.sap.vmc.core.impl.generic.monitor.profiling.VmProfilingInfoImpl;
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

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public final class VmInfo extends com.sap.vmc.core.monitor.vm.VmInfo {
	public static class VmInfoDelegateImpl implements com.sap.vmc.core.monitor.vm.VmInfo.VmInfoDelegate {
		/**
		 * Keyed by Thread identity, not equals; entries are only ever added, so each thread that
		 * calls a setter stays referenced by this map.
		 */
		private static final Map threadAppInfo = new IdentityHashMap();
		
		// VmInfoDelegate interface methods
		public String encode() 		{ return "";}
		public int [] getAllThreadIds()		{ return new int [0];}	
		public ThreadSnapshot [] getAllThreadSnapshot()		{ return new ThreadSnapshot [0];}	
		public VmDebugInfo getDebugInfo()			{ return new VmDebugInfoImpl(VmImpl.defaultPortRange);	}
		public boolean getApplDebuggingFlag() { return false;	}	
		public VmProfilingInfo getProfilingInfo() {	return new VmProfilingInfoImpl(VmImpl.defaultProfilingPortRange); }
		public VmMemoryInfo getMemoryInfo()		{return new VmMemoryInfoImpl();		}
		public MonitorInfo [] getMonitorInfo()		{ return new MonitorInfo [0];}
		public ExtendedVmSnapshot getSnapshot() { return new ExtendedVmSnapshotImpl(new VmImpl().getVmSnapshot());	}
		public VmStateInfo getStateInfo()			{ return new VmStateInfoImpl(VmImpl.doesMethodTrace,VmImpl.doesInstructionsTrace);}
		public ThreadIOInfo getThreadIOInfo(int threadId)		{ return null;		}
		public ThreadIOInfo getThreadIOInfo(Thread thread)		{ return new ThreadIOInfoImpl();		}
		public ThreadMemoryInfo getThreadMemoryInfo(int threadId)		{ return null;			}
		public ThreadMemoryInfo getThreadMemoryInfo(Thread thread)		{ return new ThreadMemoryInfoImpl();	}
		public ThreadSnapshot getThreadSnapshot(int threadId)	{		return null;		}
		/**
		 * The long thread id is cast to int, so an id above Integer.MAX_VALUE wraps, e.g.
		 * 2147483648 becomes -2147483648.
		 */
		public ThreadSnapshot getThreadSnapshot(Thread snapshot) { return new ThreadSnapshotImpl((int) snapshot.getId(),getThreadStateInfo(snapshot),getThreadAppInfo(snapshot));		 }
		public ThreadStateInfo getThreadStateInfo(int threadId)		{ return null;	}
		public ThreadStateInfo getThreadStateInfo(Thread thread)	{ return new ThreadStateInfoImpl(thread.getName());	}
		public ThreadTimeInfo getThreadTimeInfo(int threadId)	{return null;}
		public ThreadTimeInfo getThreadTimeInfo(Thread thread)	{	return new ThreadTimeInfoImpl(); }		
		public ThreadAppInfo getThreadAppInfo(int threadId)	{ return null;	}
		public ThreadAppInfo getThreadAppInfo(Thread thread)	{
			if(thread == null){
				throw new NullPointerException("The parameter \"thread\" is null");
			}
			// m is null for a thread that never called a setter; the stored map itself is what
			// gets passed to ThreadAppInfoImpl.
			Map m = (Map)threadAppInfo.get(thread);
			return new ThreadAppInfoImpl(m);
		} 
		public VmTimeInfo getTimeInfo() { 	return new VmTimeInfoImpl();	}

		/**
		 * setProgramName stores nothing, unlike the setters below.
		 */
		public void setProgramName(String name){}
		public void setClient(String name){ setApplicationInfo("client", name); }
		public void setUser(String name){ setApplicationInfo("user", name); }
		public void setSessionId(String id){ setApplicationInfo("sessionId", id); }
		public void setRequestId(String id){ setApplicationInfo("requestId", id); }
		public void setApplicationName(String name){ setApplicationInfo("appName", name); }
		public void setComponentName(String name){ setApplicationInfo("compName", name); }
		public VmJITInfo getJITInfo() { return new VmJITInfoImpl();}
		
		
		private void setApplicationInfo(String infoId, String name)
		{
			// The lock guards the shared IdentityHashMap, which other threads also modify through
			// their own setter calls.
			synchronized (threadAppInfo)
			{
				// Info is always stored for the calling thread; no method sets it for another
				// thread.
				Thread thread = Thread.currentThread();
					Map m = (Map)threadAppInfo.get(thread);
				if(m == null){
					m = new HashMap();
					threadAppInfo.put(thread, m);
				}
		
				// A null value is stored as an empty string, so the key is still present; e.g.
				// setUser(null) maps "user" to "".
				if(name != null) 
					m.put(infoId, name);
				else
					m.put(infoId, "");
			}
		}
	}
}
