/*
 * Resolves a class token to a loaded type in the debuggee and returns the package-relative path of
 * its source file, as the formatted source line from Env. Dots in the package part of the class
 * name become the platform file separator, and the type's recorded source file name is appended.
 * If the token does not resolve, an error is set on the result. The failures caught below are only
 * logged, so the result then carries no value.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.migration.Commands;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.Method;
import com.sun.jdi.ReferenceType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * MDGui corresponding command part for 'jdb'<br>
 * <br>
 * 'sourceclass' command<br>
 * <pre>
 * The sourceclass command will display the full source filename
 * for the specified class. Classes are specified using the
 * normal Java dot notation.
 * e.g. sourceclass java.lang.Thread
 *      java\lang\Thread.java  (Windows)
 *      java/lang/Thread.java  (UNIX)
 * </pre>
 * @see CmdSourcepath
 */
public class CmdSourceclass extends MDCommand {

	/**
	 * Takes one string argument, the class token, and needs a live connection because execute
	 * queries types loaded in the target VM.
	 */
	public CmdSourceclass() {
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
		_optionStore.setConnectionNeeded(true); // requires Connection to the Debuggee
	}

	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		try {
			ReferenceType refType;

			refType = Env.getReferenceTypeFromToken(_optionStore.getStringParm());
			if (refType == null) {
				_res.setError(this, "execute", _optionStore.getStringParm() + "is not a valid id or class name");
				return _res;
			}
			String filename = refType.sourceName();
			String pkg = refType.name();
			// Worked example: for "java.lang.Thread", i is 9 and pkg becomes "java.lang.", which
			// gives "java/lang/Thread.java" on UNIX. A class without a dot gives i = -1, so pkg is
			// "" and only the source name remains.
			int i = pkg.lastIndexOf('.');
			pkg = (i >= 0) ? pkg.substring(0, i + 1) : "";
			filename = pkg.replace('.', File.separatorChar) + filename;
			_res.addValue(Env.sourceLine(filename, -1));
		} catch (AbsentInformationException e) {
            ReferenceType refType;
			// The token is resolved again because refType from the try block is not in scope
			// inside a catch.
			refType = Env.getReferenceTypeFromToken(_optionStore.getStringParm());
			if( refType != null ){
                Commands c = new Commands();
                List<Method> methods = refType.allMethods();
                StringBuffer methodsList = new StringBuffer();
                for (int i=0; i<methods.size(); i++) {
                    Method method = methods.get(i);
                    methodsList.append("        ");
                    methodsList.append(method.declaringType().name());
                    methodsList.append(".");
                    methodsList.append(c.typedName(method));
                    methodsList.append('\n');
                }
			}else{
				MDLog.e(this, "execute", "no source information available for "+_optionStore.getStringParm());
			}
		} catch (FileNotFoundException exc) {
            ReferenceType refType;
			refType = Env.getReferenceTypeFromToken(_optionStore.getStringParm());
			if( refType != null ){
                Commands c = new Commands();
                List<Method> methods = refType.allMethods();
                StringBuffer methodsList = new StringBuffer();
                // Each line is eight spaces of indent, the declaring type's name, a dot and the
                // typed method name, then a newline.
                for (int i=0; i<methods.size(); i++) {
                   Method method = methods.get(i);
                   methodsList.append("        ");
                   methodsList.append(method.declaringType().name());
                   methodsList.append(".");
                   methodsList.append(c.typedName(method));
                   methodsList.append('\n');
                }
				// The method list goes only to the log and is never added to _res.
				MDLog.e(this, "execute", "List of methods (source file not found) for "+_optionStore.getStringParm()+":\n"+methodsList.toString());
			}else{
				MDLog.e(this, "execute", "source file not found for: "+_optionStore.getStringParm());
			}
		} catch (IOException exc) {
		    MDLog.e(this, "execute", "I/O exception occurred: "
		            + exc.toString());
		}
		return _res;
	}

}
