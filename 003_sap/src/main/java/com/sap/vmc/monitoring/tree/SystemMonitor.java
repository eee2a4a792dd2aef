package com.sap.vmc.monitoring.tree;

import com.sap.mona.api.MonitoringNode;
import com.sap.vmc.monitoring.MonitoringConstants;
import com.sap.vmc.monitoring.VMCMonitorException;

/**
 * Shared contract for monitors that publish values into the monitoring tree.
 */
public interface SystemMonitor extends MonitoringConstants{
	void reportValues () throws VMCMonitorException;
	
	void reset () throws VMCMonitorException;
	/**
	 * return the ID of this monitor
	 */
	String getID(); 
	
	/**
	 * return the top level MTE node of this monitor
	 */
	public MonitoringNode getMTENode();

	/**
	 * Inactivity time this monitor was configured with.
	 */
	int getInactiveTime();	
}
