/*
 * Keeps one region's get and eviction counters for one VM in a shared closure supplied by the
 * caller. As a DListItem, it can be linked into a doubly linked update queue. Callers either map
 * existing data or create zeroed data. update then adds the counters collected in the lazily made
 * RequestMonitor, and getMonitor copies the mapped values into a MonitorImpl. delete removes the
 * shared data and clears every reference, after which map returns false and update and the setters
 * return without effect.
 */
package com.sap.vmc.cache.impl;

import com.sap.vmc.cache.admin.Monitor;
import com.sap.vmc.core.internal.sharing.mutable.MutableLong;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.util.collection.DListItem;

import java.io.Serializable;

public class SharedRegionMonitor extends DListItem {
	private static final long serialVersionUID = -895884100784077157L;

	private final String region;
	private final int vmIndex;
	
	/**
	 * Set to null by delete. Each method except delete checks it before use.
	 */
	private MappableSharedClosure closure;
	/**
	 * Null until map finds existing data or create makes new data.
	 */
	private SharedData sharedData = null;
	private RequestMonitor requestMonitor = null;
	/**
	 * Set by the insert overrides and cleared by remove, alongside the list links.
	 */
	private boolean inUpdateQueue = false;

	public SharedRegionMonitor(String region, int vmIndex,
			MappableSharedClosure monitorClosure) {
		this.region = region;
		this.vmIndex = vmIndex;
		this.closure = monitorClosure;
	}

	public String getRegion() {
		return region;
	}

	public int getVmIndex() {
		return vmIndex;
	}

	/**
	 * Maps the shared data for monitoring this region.
	 * 
	 * @return <code>true</code> as data has successfully been mapped, otherwise <code>false</code>.
	 */
	public boolean map() {
		if (closure == null)
			return false;
		// Returns false either after delete or when nothing has yet been created in the closure.
		sharedData = (SharedData) closure.map();
		if (sharedData != null)
			return true;
		else
			return false;
	}

	/**
	 * Creates the shared data for monitoring this region. 
	 * 
	 * @exception NotShareableException if the shared data cannot be created
	 */
	public void create() throws NotShareableException {
		// Does nothing after delete or once data is mapped, so existing counters are never
		// replaced with zeros.
		if (closure == null || sharedData != null)
			return;
		closure.create(new SharedData());
		sharedData = (SharedData) closure.map();
	}

	/**
	 * Deletes this monitors shared monitor data and destroys the shared region monitor.
	 */
	public void delete() {
		// The shared data is deleted first; destroy then clears the local references, so later
		// map, update and setter calls find closure null.
		closure.delete();
		// we guarantee that region monitor is only used locally after call of this method
		destroy();
	}

	public RequestMonitor getRequestMonitor() {
		if (requestMonitor == null)
			requestMonitor = new RequestMonitor();
		return requestMonitor;
	}

	public Monitor getMonitor() {
		// Returns null while no data is mapped or created. currentCacheSize is always 0 for a
		// single region.
		if (sharedData == null)
			return null;
		MonitorImpl monitor = new MonitorImpl();
		monitor.totalNumberOfGets = sharedData.totalNumberOfGets.get();
		monitor.successfulNumberOfGets = sharedData.successfulNumberOfGets
				.get();
		monitor.numberOfOnPutEvictions = sharedData.numberOfOnPutEvictions
				.get();
		monitor.sizeOfOnPutEvictions = sharedData.sizeOfOnPutEvictions.get();
		monitor.numberOfBackgroundEvictions = sharedData.numberOfBackgroundEvictions
				.get();
		monitor.sizeOfBackgroundEvictions = sharedData.sizeOfBackgroundEvictions
				.get();
		monitor.currentCacheSize = 0;
		return monitor;
	}

	/**
	 * Synchronized so concurrent updates cannot lose each other's additions. The method returns if
	 * nothing was ever collected or the monitor was deleted. The first call creates the shared
	 * data, and a NotShareableException from create reaches the caller. For example, 40 stored
	 * successful gets plus 3 collected give 43.
	 */
	public synchronized void update() throws NotShareableException {
		if (requestMonitor == null || closure == null)
			return;
		if (sharedData == null)
			create();
		long tmpTotal = sharedData.totalNumberOfGets.get();
		long tmpSuccessful = sharedData.successfulNumberOfGets.get();
		long tmpOnPut = sharedData.numberOfOnPutEvictions.get();
		long tmpSizeOnPut = sharedData.sizeOfOnPutEvictions.get();
		long tmpBackground = sharedData.numberOfBackgroundEvictions.get();
		long tmpSizeBackground = sharedData.sizeOfBackgroundEvictions.get();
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

	/**
	 * This setter and the five below it first create the data if needed. They then replace the
	 * whole counter object in the mapped data rather than setting its value.
	 */
	public void setTotalNumberOfGets(MutableLong totalNumberOfGets)
			throws NotShareableException {
		if (closure == null)
			return;
		if (sharedData == null)
			create();
		sharedData.totalNumberOfGets = totalNumberOfGets;
	}

	public void setSuccessfulNumberOfGets(MutableLong successfulNumberOfGets)
			throws NotShareableException {
		if (closure == null)
			return;
		if (sharedData == null)
			create();
		sharedData.successfulNumberOfGets = successfulNumberOfGets;
	}

	public void setNumberOfOnPutEvictions(MutableLong numberOfOnPutEvictions)
			throws NotShareableException {
		if (closure == null)
			return;
		if (sharedData == null)
			create();
		sharedData.numberOfOnPutEvictions = numberOfOnPutEvictions;
	}

	public void setNumberOfBackgroundEvictions(
			MutableLong numberOfBackgroundEvictions)
			throws NotShareableException {
		if (closure == null)
			return;
		if (sharedData == null)
			create();
		sharedData.numberOfBackgroundEvictions = numberOfBackgroundEvictions;
	}

	public void setSizeOfOnPutEvictions(MutableLong sizeOfOnPutEvictions)
			throws NotShareableException {
		if (closure == null)
			return;
		if (sharedData == null)
			create();
		sharedData.sizeOfOnPutEvictions = sizeOfOnPutEvictions;
	}

	public void setSizeOfBackgroundEvictions(
			MutableLong sizeOfBackgroundEvictions) throws NotShareableException {
		if (closure == null)
			return;
		if (sharedData == null)
			create();
		sharedData.sizeOfBackgroundEvictions = sizeOfBackgroundEvictions;
	}

	@Override
	public void insertBefore(DListItem target) {
		super.insertBefore(target);
		inUpdateQueue = true;
	}

	@Override
	public void insertAfter(DListItem target) {
		super.insertAfter(target);
		inUpdateQueue = true;
	}

	@Override
	public void remove() {
		super.remove();
		inUpdateQueue = false;
	}

	public boolean isInUpdateQueue() {
		// True while linked to neighbours, or after an insert that has not been followed by
		// remove.
		return !super.isAlone() || inUpdateQueue;
	}

	private void destroy() {
		sharedData = null;
		closure = null;
		requestMonitor = null;
	}

	private static class SharedData implements Serializable {
		private static final long serialVersionUID = -5331807157177586837L;

		MutableLong totalNumberOfGets = new MutableLong(0);
		MutableLong successfulNumberOfGets = new MutableLong(0);
		MutableLong numberOfOnPutEvictions = new MutableLong(0);
		MutableLong numberOfBackgroundEvictions = new MutableLong(0);
		MutableLong sizeOfOnPutEvictions = new MutableLong(0);
		MutableLong sizeOfBackgroundEvictions = new MutableLong(0);

		SharedData() {
		}
	}
}
