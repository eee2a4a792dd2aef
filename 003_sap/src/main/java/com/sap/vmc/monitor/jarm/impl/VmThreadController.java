/*
 * Publishes per-thread overview records in a named sharing domain so they can be read across VMs.
 * Each thread's state sits under its own key, and each VM key "VM_<index>" maps a HashSet of those
 * thread keys. updateThreadState, cleanUpThreadState and resetVmThreadOverview are synchronized on
 * the class, so the set edits do not interleave. getThreadOverview is not synchronized; it walks
 * every VM's set, copies each thread record, fills in elapsed times and returns a sorted array.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmFactory;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.monitor.jarm.ApplVmThreadOverview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

public class VmThreadController{
	private static SharingDomain domain = SharingDomain.getSharingDomainByFullName("/vmc/jarm/vmc_threads");
	
	/**
	 * The thread record is stored before the VM's set is touched. A thread already listed in the
	 * set only has its record replaced.
	 */
	protected synchronized static void updateThreadState(ApplVmThreadOverviewImpl state) {
		String vmInfo = "VM_" + String.valueOf(state.vmIndex);
		// Key is the VM key, an underscore and the numeric thread id, e.g. VM 3, thread 17 gives
		// "VM_3_17"; the per-VM set holds these keys.
		String threadInfo = vmInfo + "_" + String.valueOf(state.threadId);
		MappableSharedClosure threadData = domain.getMappableSharedClosure(threadInfo);
		try {
			threadData.create(state);
			MappableSharedClosure threadSet = domain.getMappableSharedClosure(vmInfo);
			// The set returned by map is only read. When a key must be added, a copy is taken and
			// republished with create rather than changing the mapped set.
			HashSet set = (HashSet)threadSet.map();
			if(set == null) {
				set = new HashSet();
				set.add(threadInfo);
				threadSet.create(set);
			} else if(! set.contains(threadInfo)) { 
				set = (HashSet)threadSet.copy();
				set.add(threadInfo);
				threadSet.create(set);
			} 
		}catch(NotShareableException e){
			// Failures are traced, not rethrown. If create on the set fails, the thread record may
			// already be stored without being listed, and readers then never see it.
			LogWriter.trcStackTrace("VmThreadController.updateThreadState()", e.getMessage(), e);
		}
	}

	protected synchronized static void cleanUpThreadState(Thread thread) {
		// The key is rebuilt from the current VM index and the thread's numeric id. It must match
		// the key updateThreadState used, or nothing is removed.
		String vmInfo = "VM_" + String.valueOf(VmInfo.getStateInfo().getVmIndex());
		String threadInfo = vmInfo + "_" + String.valueOf(VmInfo.getThreadSnapshot(thread).getNumericalThreadId());
		MappableSharedClosure threadSet = domain.getMappableSharedClosure(vmInfo);
		HashSet set = (HashSet) threadSet.copy();
		// With no set for this VM, only the thread record itself is deleted.
		if(set != null) {
			set.remove(threadInfo);
		    try
		    {
		      threadSet.create(set);
		    }
		    catch (NotShareableException e)
		    {
		      LogWriter.trcStackTrace("VmThreadController.cleanUpThreadState()", e.getMessage(), e);
		    }
		} 
		domain.getMappableSharedClosure(threadInfo).delete();
	}

	protected synchronized static void resetVmThreadOverview() {
		// For every VM, each listed thread record is deleted first and the VM's set last. The set
		// is what leads to the records.
		Vm[] vms = VmFactory.getAllVms();
		for(int i = 0; i < vms.length; i++) {
			String vmInfo = "VM_" + String.valueOf(vms[i].getVmIndex());
			MappableSharedClosure vm = domain.getMappableSharedClosure(vmInfo);
			HashSet threadsSet = (HashSet) vm.map();
			if (threadsSet != null) {				
				Iterator it = threadsSet.iterator();
				while(it.hasNext()) {					
					domain.getMappableSharedClosure((String) it.next()).delete();
				}
				vm.delete();
			}			
		}
	}

	protected static ApplVmThreadOverview[] getThreadOverview() {
		ApplVmThreadOverview[] retList = null;
		ArrayList hlpList = new ArrayList();
		Vm[] vms = VmFactory.getAllVms();
		for(int i = 0; i < vms.length; i++) {
			String vmInfo = "VM_" + String.valueOf(vms[i].getVmIndex());
			MappableSharedClosure vm = domain.getMappableSharedClosure(vmInfo);
			HashSet threads = (HashSet) vm.map();
			if(threads != null) {
				Iterator it = threads.iterator();
				while(it.hasNext()) {
					ApplVmThreadOverviewImpl single = (ApplVmThreadOverviewImpl)domain.getMappableSharedClosure((String)it.next()).copy();
					// A listed key whose record copy comes back null is skipped, so the result can
					// be shorter than the sets suggest.
					if(single != null) {
						if(single.active) {
							// For an active thread, times run from the task and request start
							// stamps to now. Inactive threads get -1 in both fields to mark no
							// running work.
							single.taskTime = JarmTask.sysMeasure.getDifferenceElapsedTime(single.taskElapsedTS, JarmTask.sysMeasure.getElapsedTime());
							single.reqTime  = JarmTask.sysMeasure.getDifferenceElapsedTime(single.reqElapsedTS, JarmTask.sysMeasure.getElapsedTime());

						} else {							
							single.taskTime = -1;
							single.reqTime  = -1;
						}
						hlpList.add(single);
					}
				}
			}
		}		
		retList = new ApplVmThreadOverview[hlpList.size()];
		hlpList.toArray(retList);
		// Sorting uses the natural ordering of ApplVmThreadOverview, so its compareTo decides the
		// order. An empty or single-entry array is returned as built.
		if(retList.length > 1)
		    Arrays.sort(retList);

		return retList;
	}
}
