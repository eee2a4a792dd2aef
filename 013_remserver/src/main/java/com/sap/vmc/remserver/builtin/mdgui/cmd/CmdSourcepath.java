package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;

import java.io.File;

/**
 * MDGui corresponding command part for 'jdb'<br>
 * <br>
 * 'sourcepath [dir]' command<br>
 * <pre>
 * If no argument is given, the sourcepath is printed.
 * Otherwise, the given value is appended to the sourcepath.
 * This path is the list of directories in which sourcefiles are searched
 * for.
 * </pre>
 */
public class CmdSourcepath extends MDCommand{

	/**
	 * constructor (setting of all StopfileOption's)
	 */
	public CmdSourcepath() {
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setArgumentOptional(true);
		_optionStore.setReturningList(true);
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) {
		// A non-null argument appends to the path; no argument returns the current path as a list.
		if( _optionStore.getStringParm() != null ){
		// set sourcepath
			MDLog.l(this, "execute", "Adding path: "+_optionStore.getStringParm()); //$NON-NLS-1$
			String current=Env.getSourcePath();
			MDLog.l(this, "execute", "Current path: "+current); //$NON-NLS-1$
			// Only an existing non-empty path gets a separator, so a first entry is stored without
			// a leading separator.
			if( !(current==null || current.equals("")) ){ //$NON-NLS-1$
				_optionStore.setStringParm(current+File.pathSeparator+_optionStore.getStringParm());
			}
			Env.setSourcePath(_optionStore.getStringParm());
		}else
		{ // return sourcepath to client
			MDLog.l(this, "execute", "Return path: "+Env.getSourcePath()); //$NON-NLS-1$
			String path = Env.getSourcePath();
			// The path is split on File.pathSeparator, the same separator used when entries
			// are appended.
			String[] paths = path.split(File.pathSeparator);
			for (String pathname : paths) {
				_res.addValue(pathname);
			}
		}

		return _res;
	}
}
