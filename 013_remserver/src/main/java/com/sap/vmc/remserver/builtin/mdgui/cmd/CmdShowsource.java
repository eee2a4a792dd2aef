/*
 * Returns the whole text of the source file named by the argument, read through Env.sourceLine
 * with -1 as the line. A name that is absolute or climbs above its starting directory is handled
 * as not found. A file that is not found gives an empty string value rather than an error.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This command returns the contents of a source file as text for a given java source view or window.
 * 
 */

public class CmdShowsource extends MDCommand
{
    public CmdShowsource()
    {
        super();

		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
    }
    
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow)
	{
		String content;
		try
		{
			String name = _optionStore.getStringParm();
			if (!isWithinSourceRoot(name))
			{
				throw new FileNotFoundException(name);
			}
			content = Env.sourceLine(name, -1);
			_res.addValue(content);
		}
		catch(FileNotFoundException exc)
		{
			// a missing source file is signalled with an empty file
            MDLog.l(this, "execute", "Source file not found - return empty file");
	    	_res.addValue("");
		}
		catch(IOException exc)
		{
			_res.setError(this, "execute", "I/O exception occurred:" + exc.toString());
		}

		return _res;
	}

	/**
	 * Counts directory depth over the segments split on / or \. Each ".." lowers the depth, and
	 * dropping below zero rejects the name. Example: "a/../../b" goes 1, 0, -1 and is rejected,
	 * while "a/./b/../c" ends at depth 2 and passes. A null name passes here.
	 */
	private static boolean isWithinSourceRoot(String name)
	{
		if (name == null)
			return true;
		if (new File(name).isAbsolute())
			return false;
		int depth = 0;
		for (String part : name.split("[/\\\\]"))
		{
			if (part.equals(".."))
			{
				if (--depth < 0)
					return false;
			}
			else if (part.length() > 0 && !part.equals("."))
			{
				depth++;
			}
		}
		return true;
	}
}
