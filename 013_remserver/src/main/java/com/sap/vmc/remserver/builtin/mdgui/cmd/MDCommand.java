/*
 * Base for the debugger commands, each holding its own result and option store. getMDCommand turns
 * an opcode and value into a ready command: it loads the class named after the opcode, then parses
 * the value by the argument type the command declared and stores it in the command's options.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.MDLog;
import com.sap.vmc.remserver.builtin.mdgui.exception.MDArgumentException;
import com.sap.vmc.remserver.builtin.mdgui.exception.MDException;

import java.lang.reflect.Constructor;

public abstract class MDCommand {
	
	protected MDResult _res;
	protected MDCommandOption _optionStore;
		
	public MDCommand() {
		_res = new MDResult();
		_optionStore = new MDCommandOption();
	}
	
	public abstract MDResult execute(DebugWorkflow dbgFlow) throws Exception;

	/**
	 * Creates the command object for an operation code
	 * @param opCode The operation code
	 * @param opValue The value
	 * @return The MD command object
	 * @throws MDException
	 */
	@SuppressWarnings("unchecked")
	public static MDCommand getMDCommand(String opCode, String opValue) throws MDException {
		MDCommand cmd;
		MDLog.l(MDCommand.class, "Parsing opcode: [" + opCode + "] , opValue: [" + opValue + "]");

		 try {
			 
			 // The first letter of the opcode is upper-cased and prefixed with Cmd, so watch maps
			 // to CmdWatch and vmstatus to CmdVmstatus. An empty or null opcode throws here and is
			 // reported by the second catch as an invalid argument.
			 String code = "com.sap.vmc.remserver.builtin.mdgui.cmd.Cmd" 
				 	+ opCode.toUpperCase().charAt(0) 
				 	+ opCode.substring(1);

			MDLog.l(MDCommand.class, "Searching command: [" + code + "]");
			Class c = Class.forName(code);
			
			Class[] TypeArg = {};
			Object[] Args = {};
			// Each command class needs a public no-argument constructor, which is where it sets
			// its options.
			Constructor constructor = c.getConstructor(TypeArg);
			cmd = (MDCommand) constructor.newInstance(Args);
			MDLog.l(MDCommand.class, "Found " + cmd.toString() + " / Type: " + cmd.getOptions().getArgType());
		} catch (ClassNotFoundException e1) {
			throw new MDArgumentException("Opcode  [" + opCode + "] not found: " + e1);
		} catch ( Exception e2 ) {
			throw new MDArgumentException("Invalid argument type for opcode  [" + opCode + "]" + e2);
		}
		
	    MDCommandOption.ArgType reqType = cmd.getOptions().getArgType();
	    boolean isOptional = cmd.getOptions().isArgumentOptional();
	    try {
	    		switch ( reqType ) {
		    		case STRING: 
			    		// String.valueOf turns a null value into the text null, which is then
			    		// stored; an empty value leaves the parameter unset.
			    		String strVal = String.valueOf(opValue);
			    		MDLog.l(MDCommand.class, "String value provided: " + strVal);
						if ( strVal.length() > 0 ) {
							cmd.getOptions().setStringParm(strVal);
						}
			    		break;
		    		case INTEGER: 
		    			// A non-numeric or missing value throws here. For an optional argument
		    			// this is only logged and the parameter keeps its default of -1; otherwise
		    			// it becomes an MDArgumentException.
		    			int intVal = Integer.parseInt(opValue);
		    			MDLog.l(MDCommand.class, "Integer value provided: " + intVal);
						cmd.getOptions().setIntParm(intVal);
			    		break;
					default:
						break;
	    		}
				MDLog.l(MDCommand.class, "Type of Argument required: " + reqType);
						
			} catch (Exception ex) {
				if (! isOptional) {
					throw new MDArgumentException("Invalid argument type for opcode  [" + opCode + "] - expecting " + reqType);
				} else {
					MDLog.l(MDCommand.class, "Optional parameter not provided");
				}
			}
		return cmd;
	}

	public MDCommandOption getOptions() {
		return _optionStore;
	}
}
