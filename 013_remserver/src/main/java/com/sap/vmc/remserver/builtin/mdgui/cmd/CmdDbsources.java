/*
 * Lists each resource ending in .java from the components of a DBView layer. Each one is an
 * indented line naming the resource, its module and the module timestamp as a Date. Fetching the
 * components is tried up to ten times before the command gives up with an error. A DBException on
 * a component ends the listing with an error, and any other exception does the same through the
 * outer catch.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.classload.admin.DBException;
import com.sap.vmc.classload.admin.DBFactory;
import com.sap.vmc.classload.admin.DBView;
import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;

import java.util.Date;
import java.util.Iterator;

public class CmdDbsources extends MDCommand {
	
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) {
		
		try {
			DBView dbView_MSDB = DBFactory.getDBView(null);
			DBView.Layer layer = dbView_MSDB.getLayer();
			Iterator it = null;
			// retry fetching the components a few times
			for ( int i = 0; i < 10 && it == null; i++) {
				try {
					it = layer.getComponents().values().iterator();
				} catch (Exception e) {
				}
			}
			if ( it == null ) {
				_res.setError(this, "execute", "commandDbsources failed in layer.getComponents()");
				return _res;
			}
			
			while (it != null && it.hasNext()) {
				try {
					DBView.Component c = (DBView.Component)it.next();
					Iterator crit = c.getResources().values().iterator();
					while (crit.hasNext()) {
						DBView.Resource r = (DBView.Resource)crit.next();
						String resname = r.getName();
						// Resources without a name or with another suffix are skipped.
						if (resname != null && resname.endsWith(".java")) {
							DBView.Module m = r.getModule();
							_res.addValue("        " + resname + " in " + m.getName()
										+ " (" + new Date(m.getTimeStamp()) + ") ");
						}
					}
				} catch (DBException dbe) {
					// Stops at the first component whose resources cannot be read.
					_res.setError(this, "execute", dbe.toString());
					return _res;
				}
			}
		} catch (Exception e) {
			_res.setError(this, "execute", e.toString());
			return _res;
		}
		
		return _res;
	}
	
}
