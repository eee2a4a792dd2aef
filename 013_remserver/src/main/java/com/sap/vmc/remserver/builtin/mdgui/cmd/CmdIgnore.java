/*
 * Removes an exception catch request from Env.specList. The argument is split on ':' into a
 * CmdCatch.CatchType name and an exception spec, which CmdCatch.parseExceptionSpec turns into the
 * spec to delete. The command returns a status and marks the stop file for update.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;

/**
 * This command removes a previously registered exception catch request.
 * 
 */

public class CmdIgnore extends MDCommand
{
	public CmdIgnore()
	{
		super();
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setReturningStatus(true);
		_optionStore.setUpdatesStopfile(true);
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception
	{
		// Example: "x:java.io.IOException" upper-cases "x" before valueOf. Without a colon there
		// is no parms[1], and the resulting exception leaves execute, since only
		// ClassNotFoundException is caught there.
		String[] parms = _optionStore.getStringParm().split(":");
		CmdCatch.CatchType ct;
		try
		{
			ct = CmdCatch.CatchType.valueOf(parms[0].toUpperCase());
		}
		catch(IllegalArgumentException exc) {
			_res.setError(this, "execute", parms[0] + " is no valid CatchType");
			return _res;
		}
		
		EventRequestSpec spec;
		try
		{
			spec = CmdCatch.parseExceptionSpec(ct, parms[1]);
		}
		catch(ClassNotFoundException exc)
		{
			_res.setError(this, "execute", "Exception not found: " + exc);
			return _res;
		}
		
		if(spec != null) 
        {
			// A spec that is not in the list is passed over silently; only a successful delete is
			// logged.
			if ( Env.specList.delete(spec) )
			{
                MDLog.l(this, "execute", "Removed exception: " + spec);
			}
        }
		else
		{
            MDLog.l(this, "execute", "Exception not found");
		}
		return _res;
	}
}
