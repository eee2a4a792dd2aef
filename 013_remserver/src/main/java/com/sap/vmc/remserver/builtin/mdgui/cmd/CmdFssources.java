package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This command returns all java sources found in the source search path. All
 * Files are returned as relative path to the source root directory.
 * 
 */

public class CmdFssources extends MDCommand {
	public CmdFssources() {
		super();

		_optionStore.setConnectionNeeded(true);
		_optionStore.setReturningList(true);
		_optionStore.setReturningStatus(false);
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) {
		String dirs[] = Env.getSourceDirs();

		// early exit
		if (dirs == null || dirs.length == 0)
			return _res;

		// get alphabetically sorted list of java source files
		List<String> fileList = new ArrayList<String>();
		for (int i = 0; i < dirs.length; i++) {
			try {
				final File path = new File(dirs[i]);
				if (!path.exists())
					continue;
				// The strip length drops the root directory and its separator, so "src" with
				// "src/a/B.java" leaves "a/B.java".
				traverse(path, path.getPath().length() + 1, fileList);
			} catch (final Throwable tt) {
				// Just ignore
			}
		}

		// The paths are sorted across all roots together, so the output order doesn't depend on
		// which root a file came from.
		Object[] x = fileList.toArray();
		Arrays.sort(x);

		if (x.length > 0) {
			// print out as Debugger output
			for (int i = 0; i < x.length; i++) {
				MDLog.l(this, "execute", "Source file: " + x[i].toString());
				_res.addValue(x[i].toString());
			}
		}
		return _res;
	}

	/**
	 * Collects every ".java" file under f into fileList as a path with the first strip characters
	 * removed.
	 */
	public static void traverse(final File f, final int strip,
			final List<String> fileList) {
		final String name = f.getPath();

		if (f.isFile() && name.endsWith(".java")) {
			fileList.add(name.substring(strip));
		} else if (f.isDirectory()) {
			// list() returns null for a directory that can't be read, and the loop would then
			// throw, which the caller catches.
			final String[] files = f.list();
			for (int i = 0; i < files.length; i++) {
				final File sweeplet = new File(f, files[i]);
				traverse(sweeplet, strip, fileList);
			}
		}
	}

}
