/*
 * Hands out request monitors and performance snapshots. A call first reuses the JarmTask already
 * attached to the current thread, but only when that task's monitor switch matches the configured
 * one. Otherwise it builds a new JarmTask when monitoring, tracing, CMS or E2E tracing is enabled.
 * In every other case it returns the shared dummy monitor. Snapshots read memory, CPU, elapsed
 * time and IO from the same shared system measurement that delayed tasks use.
 */
package com.sap.vmc.monitor.jarm.impl;

import com.sap.vmc.cms.admin.CMSControllerFactory;
import com.sap.vmc.e2e.admin.E2EControllerFactory;
import com.sap.vmc.monitor.jarm.IMonitor;
import com.sap.vmc.monitor.jarm.IPerfMeasurement;
import com.sap.vmc.monitor.jarm.ITaskMonitorDelegate;
import com.sap.vmc.monitor.jarm.PerfMeasurementStruct;
import com.sap.vmc.monitor.jarm.TaskMonitor;

public class TaskMonitorDelegate implements ITaskMonitorDelegate {

	public IMonitor getRequestMonitor(String userName, String reqName) {
		return getRequestMonitor(userName, reqName, false, null);
	}

	public IMonitor getRequestMonitor(String userName, String reqName,
			boolean delay, PerfMeasurementStruct perfMeasurementValues) {

		RtReqData.data.jarmCalls = true;
		JarmTask myMonitor = null;
		Thread myThread = Thread.currentThread();
		JarmThread applThreadObj = (JarmThread) JarmThread.threadInfo.get(myThread);
		// The assignment inside the condition picks up the thread's current task. It is reused
		// only if its switch agrees with initMonitorSwitch. Otherwise it is dropped and a fresh
		// monitor may be built below.
		if ((applThreadObj != null) && (myMonitor = applThreadObj.jarmTask) != null) {
			// already a request monitor active - we allow only one of them per thread
			if (myMonitor.getMonitorSwitch() == (
						RtConfig.data.initMonitorSwitch == 1 ) ) {
				// The user name is filled in only once. A later call with a different name does
				// not overwrite one that is already set.
				if (userName != null && myMonitor.jarmRequest.userName == null) {
				    myMonitor.jarmRequest.userName = userName;
					applThreadObj.setUser( userName );
				}
				return myMonitor;
			} else {
				myMonitor = null;
			}
		}
		// now we can actually check if we need to provide active semantics
		IPerfMeasurement perfMeasurement = null;
		// With delay set, the new task measures through the shared sysMeasure instead of having no
		// measurement source.
		if (delay) {
			perfMeasurement = JarmTask.sysMeasure;
		}
		if (RtConfig.data.initMonitorSwitch == 1
				|| RtConfig.data.initTraceSwitch == 1
				|| CMSControllerFactory.getInstance().isEnabled()
				|| E2EControllerFactory.getInstance().beTraced() ) 
		{			
			// A task is built only when both measurement sources are given or neither is. For
			// example, delay=true with null values, or delay=false with non-null values, falls
			// through to the dummy monitor.
			if ((perfMeasurement == null && perfMeasurementValues == null)
					|| (perfMeasurement != null && perfMeasurementValues != null))
			{
				myMonitor = new JarmTask(userName, reqName, perfMeasurement,
						perfMeasurementValues, myThread, applThreadObj);
			    // The constructor can leave jarmRequest null, and then the dummy is returned
			    // instead.
			    if (myMonitor.jarmRequest != null) {
					return myMonitor;
				}
			}
		}
		// return a dummy impl that does absolutely nothing
		return TaskMonitor.dummyMonitor;
	}

	/**
	 * Each field of the snapshot is read separately from sysMeasure, and the wall-clock time comes
	 * from System.currentTimeMillis.
	 */
	public PerfMeasurementStruct getCurrantSnapShot() {
		PerfMeasurementStruct ret = new PerfMeasurementStruct();
		ret.allocatedMemory = JarmTask.sysMeasure.getAllocatedMemory();
		ret.cpuTime = JarmTask.sysMeasure.getCpuTime();
		ret.currentTime = System.currentTimeMillis();
		ret.elapsedTime = JarmTask.sysMeasure.getElapsedTime();
		ret.transferedIO = JarmTask.sysMeasure.getTransferedIO();

		return ret;
	}

}
