/*
 * Supplies the CMSResult arrays that CMSResultMonitor returns for top-method queries.
 */
package com.sap.vmc.monitor.cms;

public interface ICMSResultMonitorDelegate {
	public CMSResult[] getTopMethods(int top);
}
