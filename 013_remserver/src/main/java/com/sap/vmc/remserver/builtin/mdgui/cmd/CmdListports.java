package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmFactory;
import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;

/**
 * This command returns all active debug ports currently being used by the lower layer.
 * 
 */

public class CmdListports extends MDCommand
{
	public CmdListports()
	{
		super();

		_optionStore.setReturningList(true);
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) {
		return getActivePorts(_res);
	}
	
	/**
	 * Retrieve all active ports and output them to a result object.
	 * 
	 * @param res MDResult object
	 * @return the given result object
	 */
	public MDResult getActivePorts(MDResult res)
	{
		try
		{
			Vm[] vms = VmFactory.getAllVms();
			for (int i = 0; i < vms.length; i++) {
				try {
					VmDebugInfo vdi = vms[i].getDebugInfo();
					int state = vdi.getDebugState();
					
					// Only VMs whose debug state is 4 are listed, and a port of zero or less is
					// skipped.
					if(state == 4)
					{
						int port = vdi.getDebugPort();
						if(port > 0) {
							MDLog.l(CmdListports.class, "Found active port: " + port);
				    		res.addValue(String.valueOf(port));
						}
					}
				} 
				catch (Exception ex) {
					// The first VM that fails ends the scan, and any ports already added stay in
					// the result.
					res.setError(this, "getActivePorts", "commandDbsources failed in layer.getComponents(): " + ex);
					return res;
				}
			}
		}
		catch (Exception e) {
			res.setError(this, "getActivePorts", e.toString());
			return res;
		}	
		return res;
	}
}
