package com.sap.util.monitor.jarm;

import java.io.Serializable;

/** IMonitor provides the methods for request measurements.
 *
 * @see com.sap.util.monitor.jarm.TaskMonitor
 * @see com.sap.util.monitor.jarm.ConfMonitor
 */   
public interface IMonitor extends Serializable {

	/**
	 * The overloads differ only by an optional detail level, int i0 and component properties. Only
	 * the variants taking a detail level return a RequestOverview.
	 */
	public abstract void endRequest(String requestCategory);

	public abstract void endRequest(String requestCategory, int i0);

	public abstract RequestOverview endRequest(int requestDetailLevel,
			String requestCategory);

	public abstract RequestOverview endRequest(int requestDetailLevel,
			String requestCategory, int i0);

	/**
	 * Start and end calls must pair up per request. Otherwise the request result is one of
	 * ConfMonitor's REQCOMP* codes rather than REQOK.
	 */
	public abstract void startComponent(String componentPath);

	public abstract void startComponent(int requestDetailLevel,
			String componentPath);

	public abstract void endComponent(String componentPath);

	public abstract void endComponent(String componentPath, int i0);

	public abstract void endComponent(String componentPath, Object compProps);

	/**
	 * The overloads mirror endRequest: the detail level, i0 and compProps are each optional.
	 */
	public abstract void endComponent(String componentPath, int i0,
			Object compProps);

	public abstract void endComponent(int requestDetailLevel,
			String componentPath);

	public abstract void endComponent(int requestDetailLevel,
			String componentPath, int i0);

	public abstract void endComponent(int requestDetailLevel,
			String componentPath, Object compProps);

	public abstract void endComponent(int requestDetailLevel,
			String componentPath, int i0, Object compProps);

	/**
	 * The detail-level variant follows the same pattern as the component methods.
	 */
	public abstract void compAction(String compName, String actionDescription);

	public abstract void compAction(int requestDetailLevel, String compName, String actionDescription);

	/**
	 * if indication is true, then JARM has produced data for this monitor
	 */
	public abstract boolean isJarmActiveForRequest();

	/**
	 * returns the monitor switch
	 */
	public abstract boolean getMonitorSwitch();

	/**
	 * returns the monitor trace switch
	 */
	public abstract boolean getTraceSwitch();

	/**
	 * returns the request detail level
	 */
	public abstract int getComponentLevel();

	/**
	 * returns user string of this monitor
	 */
	public abstract String getUser();

	/**
	 * returns reqName string of this monitor
	 */
	public abstract String getReqName();

	/**
	 * returns timestamp of this monitor
	 */
	public abstract long getReqTS();

	/**
	 * set user of this monitor
	 */
	public abstract void setUser(String user);

	/**
	 * set description of this monitor
	 */
	public abstract void setDescription(String description);

	/**
	 * set reqDetailLevel
	 */
	public abstract void setComponentLevel(int reqDetailLevel);

}
