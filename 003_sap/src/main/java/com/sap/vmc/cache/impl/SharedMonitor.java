/*
 * Aggregates cache get and eviction statistics across VMs through shared closures in the
 * vmc/cache/stat sharing domain. Each VM registers its index in one shared set, guarded by a
 * shared lock, and keeps its own counter record whose closure name ends in that index. update adds
 * one request's counters into the current VM's record. getMonitor reads the index set, maps each
 * VM's record and sums the counters into a new MonitorImpl, adding the current cache size when a
 * global eviction policy exists.
 */
package com.sap.vmc.cache.impl;

import com.sap.vmc.cache.admin.Monitor;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicy;
import com.sap.vmc.cache.impl.spi.GlobalEvictionPolicyFactory;
import com.sap.vmc.core.SystemInfo;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.monitor.vm.VmInfo;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.Location;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SharedMonitor {
	private static final Location location = Location
			.getLocation(SharedMonitor.class);
	private static final SharingDomain domain = SharingDomain
			.getRootSharingDomain().getSharingDomain("vmc")
			.getSharingDomain("cache").getSharingDomain("stat");

	private static final String VM_INDICES_CLOSURE = "VmIndices";
	private static final String STAT_RECORD_PREFIX = "Stat_";
	private static final String VM_INDICES_LOCK = "StatLock";

	// global eviction is only available for engine types 1 and 2
	private static final GlobalEvictionPolicy globalEviction = (SystemInfo
			.getEngineType() == 1 || SystemInfo
			.getEngineType() == 2) ? GlobalEvictionPolicyFactory
			.get()
			: null;

	/**
	 * This VM's mapped counter record; it stays null until an update succeeds in finding or
	 * creating it, so a failed attempt is retried on the next update.
	 */
	private SharedMonitorData sharedData;

	SharedMonitor() {
	}

	/**
	 * Synchronized so two threads cannot both read the same old value and then overwrite each
	 * other's sum in the read, add, write sequence below.
	 */
	public synchronized void update(RequestMonitor requestMonitor) {
		// lazy initialization of shared monitor data (only as cache record is
		// accessed)
		if (sharedData == null) {
			int vmIndex;
			try {
				// If the VM state cannot be read, the method returns with sharedData still null,
				// so the next call tries the initialization again.
				vmIndex = VmInfo.getStateInfo().getVmIndex();
			} catch (Exception exc) {
				location
						.warningT("Cache statistics not updated (VM aborted, see dev trace)");
				return;
			}

			// add current VM index to shared set of VM indices
			addVmIndex(vmIndex);
			// get/create shared cache record for current VM
			MappableSharedClosure closure = domain
					.getMappableSharedClosure(STAT_RECORD_PREFIX + vmIndex);
			sharedData = (SharedMonitorData) closure.map();
			// map returns null when this VM has no record yet, so a zeroed one is created and
			// mapped. If creation fails, it is only traced, sharedData stays null and this
			// request's counters are dropped.
			if (sharedData == null) {
				try {
					closure.create(new SharedMonitorData());
					sharedData = (SharedMonitorData) closure.map();
				} catch (NotShareableException ex) {
					location.traceThrowableT(
							500,
							"Cannot create shared closure for statistical cache records.",
							ex);
				}
			}
		}

		if (sharedData != null) {
			// Each counter is read and then set to the old value plus the request's count. For
			// example, 100 stored gets plus 5 from the request store 105.
			long tmpTotal = sharedData.totalNumberOfGets.get();
			long tmpSuccessful = sharedData.successfulNumberOfGets.get();
			long tmpOnPut = sharedData.numberOfOnPutEvictions.get();
			long tmpSizeOnPut = sharedData.sizeOfOnPutEvictions.get();
			long tmpBackground = sharedData.numberOfBackgroundEvictions.get();
			long tmpSizeBackground = sharedData.sizeOfBackgroundEvictions
					.get();
			sharedData.totalNumberOfGets.set(tmpTotal
					+ requestMonitor.getTotalNumberOfGets());
			sharedData.successfulNumberOfGets.set(tmpSuccessful
					+ requestMonitor.getSuccessfulNumberOfGets());
			sharedData.numberOfOnPutEvictions.set(tmpOnPut
					+ requestMonitor.getNumberOfOnPutEvictions());
			sharedData.sizeOfOnPutEvictions.set(tmpSizeOnPut
					+ requestMonitor.getSizeOfOnPutEvictions());
			sharedData.numberOfBackgroundEvictions.set(tmpBackground
					+ requestMonitor.getNumberOfBackgroundEvictions());
			sharedData.sizeOfBackgroundEvictions.set(tmpSizeBackground
					+ requestMonitor.getSizeOfBackgroundEvictions());
		}
	}

	public Monitor getMonitor() {
		MonitorImpl monitor = new MonitorImpl();
		// Passing true reads the shared set without copying it, because it is only iterated here.
		// A null set means no VM has registered, so the fresh monitor is returned as is.
		Set vmIndices = getMonitorVmIndices0(true);
		if (vmIndices == null)
			return monitor;

		MappableSharedClosure closure;
		SharedMonitorData sharedData;
		Iterator it = vmIndices.iterator();
		while (it.hasNext()) {
			closure = domain.getMappableSharedClosure(STAT_RECORD_PREFIX
					+ ((Integer) it.next()).intValue());
			// An index with no record is skipped, which can happen between addVmIndex and the
			// record's creation in update.
			sharedData = (SharedMonitorData) closure.map();
			if (sharedData != null) {
				monitor.totalNumberOfGets += sharedData.totalNumberOfGets
						.get();
				monitor.successfulNumberOfGets += sharedData.successfulNumberOfGets
						.get();
				monitor.numberOfOnPutEvictions += sharedData.numberOfOnPutEvictions
						.get();
				monitor.sizeOfOnPutEvictions += sharedData.sizeOfOnPutEvictions
						.get();
				monitor.numberOfBackgroundEvictions += sharedData.numberOfBackgroundEvictions
						.get();
				monitor.sizeOfBackgroundEvictions += sharedData.sizeOfBackgroundEvictions
						.get();
			}
		}
		if (globalEviction != null)
			monitor.currentCacheSize = globalEviction.getCurrentCacheSize();

		return monitor;
	}

	public static Set getMonitorVmIndices() {
		return getMonitorVmIndices0(false);
	}

	/**
	 * With map true, the mapped shared set itself is returned. Otherwise a HashSet of fresh
	 * Integers is built with twice the source size as capacity, so {3, 7} gives a capacity of 4.
	 * Both paths return null when no set exists.
	 */
	private static Set getMonitorVmIndices0(boolean map) {
		MappableSharedClosure vmIndicesClosure = domain
				.getMappableSharedClosure(VM_INDICES_CLOSURE);
		Set vmSet = (Set) vmIndicesClosure.map();

		if (map || vmSet == null)
			// return original
			return vmSet;
		else {
			// return a copy to keep original values safe from a modification by
			// our caller
			Set result = new HashSet(vmSet.size() * 2);
			Iterator it = vmSet.iterator();
			while (it.hasNext())
				result.add(new Integer(((Integer) it.next()).intValue()));
			return result;
		}
	}

	public void addVmIndex(int vmIndex) {
		MappableSharedClosure vmIndexClosure = domain
				.getMappableSharedClosure(VM_INDICES_CLOSURE);
		Set vmIndices = (Set) vmIndexClosure.map();
		// if already contained, nothing to do
		if (vmIndices != null && vmIndices.contains(new Integer(vmIndex)))
			return;
		SharedLock lock = domain.getSharedLock(VM_INDICES_LOCK);
		lock.executeLocked(new Runnable() {
			public void run() {
				// read shared set
				MappableSharedClosure vmIndexClosure = domain
						.getMappableSharedClosure(VM_INDICES_CLOSURE);
				// Under the lock, a copy is changed and then written back with create, so
				// concurrent callers cannot drop each other's index.
				Set vmIndices = (Set) vmIndexClosure.copy();
				if (vmIndices == null)
					// shared data missing, recreate it
					vmIndices = new HashSet();
				// update shared set
				vmIndices.add(new Integer(vmIndex));
				try {
					vmIndexClosure.create(vmIndices);
				} catch (NotShareableException ex) {
					location.traceThrowableT(500,
							"Cannot create closure for the vm indices.", ex);
				}
			}
		});
	}

	/**
	 * Per-VM counter record stored in the shared closure. update and getMonitor reach all six
	 * fields directly.
	 */
	private final static class SharedMonitorData implements Serializable {
		private static final long serialVersionUID = -8799713475683929712L;
		MutableLong totalNumberOfGets = new MutableLong(0);
		MutableLong successfulNumberOfGets = new MutableLong(0);
		MutableLong numberOfOnPutEvictions = new MutableLong(0);
		MutableLong numberOfBackgroundEvictions = new MutableLong(0);
		MutableLong sizeOfOnPutEvictions = new MutableLong(0);
		MutableLong sizeOfBackgroundEvictions = new MutableLong(0);

		SharedMonitorData() {
		}
	}
}
