/*
 * Turns debugger state read through JDI into DOM elements for a client: the visible variables and
 * `this` of the current frame, every frame of the current thread's stack, the registered
 * breakpoints, watchpoints and exception catches from Env.specList, and all threads grouped by
 * thread group. Each public dump method takes a Document used only to create elements, a parent
 * element to append to, and the current ThreadInfo, and returns an MDResult that stays OK unless
 * an error is set. The helper methods turn a JDI Value into a Var element holding its text, or a
 * Compound element when the value's text contains "instance". For a Compound, the ObjectID
 * attribute is cut out of that same text.
 */
package com.sap.vmc.remserver.builtin.mdgui;

import com.sap.vmc.remserver.builtin.mdgui.cmd.CmdCatch;
import com.sap.vmc.remserver.builtin.mdgui.cmd.CmdGetsetexp;
import com.sap.vmc.remserver.builtin.mdgui.cmd.CmdStopatline;
import com.sap.vmc.remserver.builtin.mdgui.cmd.CmdStopinmethod;
import com.sap.vmc.remserver.builtin.mdgui.cmd.CmdWatch;
import com.sap.vmc.remserver.builtin.mdgui.cmd.MDResult;
import com.sap.vmc.remserver.builtin.mdgui.migration.AccessWatchpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.BreakpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sap.vmc.remserver.builtin.mdgui.migration.EventRequestSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.ExceptionSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.ModificationWatchpointSpec;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadIterator;
import com.sap.vmc.remserver.builtin.mdgui.migration.WatchpointSpec;
import com.sun.jdi.AbsentInformationException;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.Field;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.LocalVariable;
import com.sun.jdi.Location;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StackFrame;
import com.sun.jdi.ThreadGroupReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.tools.example.debug.expr.ParseException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DumpMDState {
	
	/**
	 * Dump variables in current stack-frame 
	 * @param _doc  this document is used to create elements
	 * @param parent Document element where the result will be appended as new children
	 * @param threadInfo the thread in actually running
	 * @return the execution result
	 * @throws Exception
	 */
	public static MDResult dumpVars(Document _doc,Element parent,ThreadInfo threadInfo) throws Exception {
		
		// The result starts OK and only setError changes it, so every early return that skips
		// setError reports success.
		MDResult result=new MDResult();
		
		
        if (threadInfo == null) {
            result.setError("DumpMDState","dumpVars","Current thread isnt suspended." );
            return result;
        }
       StackFrame frame;
      List<StackFrame> stack = null;
    try {
        stack = threadInfo.getStack();
    } catch (IncompatibleThreadStateException e) {
        result.setError("DumpMDState","dumpVars","Current thread isnt suspended." );
        return result;
    
    }
    // Each error case returns before any element is appended, so the parent stays untouched on
    // failure.
    if (stack == null) {
        result.setError("DumpMDState","dumpVars","Thread is not running (no stack)." );
        return result;
    }
    
    try {
        frame = threadInfo.getCurrentFrame();
        // A missing frame is turned into AbsentInformationException so it reaches the same "Local
        // variable information not available." error as frames compiled without variable tables.
        if (frame == null) {
            throw new AbsentInformationException();
        } 
        List<LocalVariable> vars = frame.visibleVariables();
        // With no visible variables the method returns OK without appending anything, not even the
        // empty MethodVars and LocalVars containers, and `this` is not reported.
        if ( vars.size()==0 ) {
        	return result;
        }
        Element methodVars = _doc.createElement("MethodVars");
        Element localVars = _doc.createElement("LocalVars");
        Iterator<LocalVariable> it;
        Element varElement;
        Map<LocalVariable, Value> values;
        // If the values cannot be read, the failure is only logged and both containers are
        // appended empty, so the caller still sees an OK result with the usual two children.
        try
        {
		values = frame.getValues(vars);
        } catch (Exception exc) {
        	MDLog.l(DumpMDState.class, "dumpVars", "Variable values are not accessible for frame : " + frame.toString() + " ( " + exc + " )");
        	parent.appendChild(methodVars);
            parent.appendChild(localVars);
            return result;
        }
		for (it = vars.iterator(); it.hasNext();)  {
			LocalVariable var = it.next();
			varElement = parseSingleVariable(var, values, _doc, result);
			// Checked after each variable so that a non-OK result stops the dump before methodVars
			// and localVars are attached to the parent.
			if ( result.getRC() != MDResult.MDResultType.OK ) {
				return result;
			}
			// Arguments and locals are split into the two containers in the order visibleVariables
			// returned them.
			if (var.isArgument()) {
				methodVars.appendChild(varElement);
			} else {
				localVars.appendChild(varElement);
			}
		}
		// get this
		Element thisElement = _doc.createElement("Compound");
		Value thisVal = null; 
		try { 
			// `this` is obtained by evaluating the expression "this" rather than through the
			// frame; a ParseException, as in a static method, is only logged and leaves thisVal
			// null.
			thisVal = CmdGetsetexp.evaluate( "this" ); 
		} catch ( ParseException exc ) {
			MDLog.l(DumpMDState.class, "dumpVars", "No this-element in the current stack hierarchy");
		}
		if ( thisVal != null){
			MDLog.l(DumpMDState.class, "dumpVars", "This: " + thisVal);
			// The cast assumes a non-null `this` is always an object reference.
			ObjectReference obj = (ObjectReference)thisVal;
			ReferenceType refType = obj.referenceType();
			thisElement.setAttribute("IsThis", "1");
			thisElement.setAttribute("Name", "this");
			thisElement.setAttribute("Type", refType.name());
			setObjectID(thisElement, thisVal);
			// Appended after the arguments, so `this` is the last child of MethodVars.
			methodVars.appendChild(thisElement);
		}
		parent.appendChild(methodVars);
		parent.appendChild(localVars);
	} catch (AbsentInformationException aie) {
        result.setError("DumpMDState","dumpVars", "Local variable information not available.");
	} catch (IncompatibleThreadStateException exc) {
        result.setError("DumpMDState","dumpVars","Current thread isnt suspended." );
	}
	return result;
	}

	
	/**
	 * Builds the element for one local variable from the value map filled by frame.getValues: a
	 * null value gives a Var with text "null", and an object gives a Compound that replaces the
	 * Var created here. The result parameter is not changed here.
	 */
	private static Element parseSingleVariable(LocalVariable var, Map<LocalVariable, Value> values, Document _doc, MDResult result) throws Exception{
		Value val = values.get(var);
		Element varElement = _doc.createElement("Var");
		varElement.setAttribute("Name", var.name());
	
		varElement.setAttribute("Type", var.typeName());
		if (val == null) {
			varElement.setTextContent("null");
		} else {
			// if Value.toString() contains "instance" then create a compound-node and set instance-id
			if ( val.toString().contains("instance") ){
				Element cmElement = _doc.createElement("Compound");
				cmElement.setAttribute("Name", var.name());
				cmElement.setAttribute("Type", var.typeName());
				setObjectID(cmElement, val);
				// check for arrays here
				if ( val instanceof ArrayReference ) {
					setArrayTags(cmElement, val);
				}
				return cmElement;
			}
			varElement.setTextContent(val.toString());
		}
		return varElement;
	}
	
	/**
	 * Create an element describing the value of a field (such as an array).
	 * @throws IncompatibleThreadStateException 
	 */
	public static Element singleVarEntry(Document doc, Element parent, Field field, Value localValue, String refTypeName) throws IncompatibleThreadStateException { 
		Element localEntry = null;
		if ( localValue != null && localValue.toString().contains("instance") ){
			localEntry = doc.createElement("Compound");
			localEntry.setAttribute("Name", field.name());
			localEntry.setAttribute("Type", field.typeName());
			setObjectID(localEntry, localValue);
		} else {
			localEntry = doc.createElement("Var");
			localEntry.setAttribute("Name", field.name());
			localEntry.setAttribute("Type", field.typeName());
			if( localValue != null ) {
				localEntry.setTextContent(localValue.toString());
			} else {
				localEntry.setTextContent("<null>"); 
			}
		}
		// ParentClass, and the array attributes too, are set only when a declaring type name is
		// passed; with a null refTypeName an array field is shown without IsArray.
		if (refTypeName != null) {
			localEntry.setAttribute("ParentClass", refTypeName);
			
			if ( localValue instanceof ArrayReference )
				setArrayTags(localEntry, localValue);
		}
		return localEntry;
	}
	
	/**
	 * Takes the text between "id=" and the next ")" of the value's string form: "instance of
	 * java.lang.String(id=42)" has "id=" at index 28, so ObjectID becomes "42". No attribute is
	 * set if "id=" is absent (index -1) or at index 0.
	 */
	public static void setObjectID(Element cmElement, Value val) {
		String idVal = val.toString();
		int idIdx = idVal.indexOf("id="); 
		if ( idIdx > 0 )
			cmElement.setAttribute("ObjectID", idVal.substring(idIdx + 3, idVal.indexOf(")", idIdx + 1)));
	}
	// take a compound element (Array) in order to set array specific tags
	public static void setArrayTags(Element cmElement, Value val) throws DOMException, IncompatibleThreadStateException {
		cmElement.setAttribute("IsArray", "1");
		ArrayReference arrRef = (ArrayReference)val;
		cmElement.setAttribute("ArrayLength", String.valueOf(arrRef.length()));
	}
	
	   /**
	    * Returns the thread object's class name, falling back to the hex form of its unique ID
	    * from Env.toHex only when no reference type is available.
	    */
	   public static String threadDescription(ObjectReference ref) {
	        ReferenceType clazz = ref.referenceType();
	        long id = ref.uniqueID();
	        if (clazz == null) {
	            return Env.toHex(id);
	        } else {
	        	return clazz.name();
	        }
	    }

        /**
         * Dump complete stack trace of the current thread
         * The trace contains the called methods, line- and pc numbers
         * @param doc Document object to create elements from
         * @param parent parent element to append elements to
         * @param threadInfo current running thread
         * @return The MDResult object (execution result) will be returned
         */
	   public static MDResult dumpStack(Document doc, Element parent, ThreadInfo threadInfo) {
		   MDResult result = new MDResult();
	       List<StackFrame> stack = null;
	        try {
	            stack = threadInfo.getStack();
	        } catch (IncompatibleThreadStateException e) {
	            result.setError("DumpMDState","dumpStack", "Current thread isnt suspended." );
	            return result;
	        }
	        if (stack == null) {
	            result.setError("DumpMDState","dumpStack", "Thread is not running (no stack)." );
	            return result;
	        }
	        Element frameEntry = null;
	        // Frames are written in stack order; index 0 is the innermost frame, and the index
	        // becomes the frame's ID attribute.
	        int nFrames = stack.size();
	        // The current frame index selects which Frame gets Active="1"; exactly one frame is
	        // marked when that index lies inside the stack.
	        int cfi = threadInfo.getCurrentFrameIndex();
	        long lineNumber = 0;
	        long pcNumber = 0;
	        for (int i = 0; i < nFrames; i++) {
	            StackFrame frame = stack.get(i);
	            frameEntry = doc.createElement("Frame");
	            frameEntry.setAttribute("ID", String.valueOf(i));
	            if (i == cfi) {
	            	frameEntry.setAttribute("Active", "1");
	            }
	            Location loc = frame.location();
	            Method meth = loc.method();
	            Element classEntry = doc.createElement("Class");
	            Element methodEntry = doc.createElement("Method");
				lineNumber = loc.lineNumber();
	            pcNumber = loc.codeIndex();
	            Element lineEntry = doc.createElement("Line");
	            // JDI reports -1 when a location has no line information, so Class, Method and
	            // Line stay empty for such frames.
	            if (lineNumber != -1) {
	            	try {
		            	// sourceName is called here mainly so that a missing source attribute
		            	// throws AbsentInformationException. In that case Class and Method text
		            	// are left empty and only SourceName "-unknown-" is set.
		            	MDLog.l("DumpMDState",loc.sourceName()); 
		            	// The declaring type's signature is used as the class entry:
		            	// "Lcom/foo/Bar;" loses its first and last character to give
		            	// "com/foo/Bar", and ".java" is then appended to give "com/foo/Bar.java".
		            	String normMeth=normalizeMethod(meth.declaringType().signature());
		            	if (!normMeth.endsWith(".java")) {
		            		normMeth+=".java";
		            	}
		            	classEntry.setTextContent(normMeth);
		            	methodEntry.setTextContent(meth.name());
		            } catch (AbsentInformationException ex ) {
		            	methodEntry.setAttribute("SourceName", "-unknown-");
		            } 
	                lineEntry.setTextContent(String.valueOf(lineNumber));
	                lineEntry.setAttribute("ProgramCounter", String.valueOf(pcNumber));
	            }
	            else {
	            	// Native methods have no line numbers, so this is where they are told apart
	            	// from other frames that lack line information.
	            	if ( meth instanceof Method && meth.isNative() ) {
	            		methodEntry.setAttribute("SourceName", "-native-");
	            	}
	            }
	            // Class, Method and Line are appended for every frame, even when empty, so each
	            // Frame always has these three children in this order.
	            frameEntry.appendChild(classEntry);
	            frameEntry.appendChild(methodEntry);
	            frameEntry.appendChild(lineEntry);
	            parent.appendChild(frameEntry);
	        }
	        return result;
	    }
	   
	   public static MDResult dumpCheckpoints(Document _doc,Element toAppend,ThreadInfo threadInfo) {
			   
			MDResult result=new MDResult();
			
			
		    // Reads the global specification list in Env, so the threadInfo argument does not
		    // affect the output.
		    Iterator<EventRequestSpec> iter = Env.specList.eventRequestSpecs().iterator();
		   
		    Element currElement = null;
		    Element breakpoints = _doc.createElement("Breakpoints");
		    Element watchpoints = _doc.createElement("Watchpoints");
		    Element caughtExceptions = _doc.createElement("Exceptions");
		    while (iter.hasNext()) {
		    	EventRequestSpec spec = iter.next();
		    	if ( spec instanceof BreakpointSpec ) {
		    		// The first 12 characters of the breakpoint's string form are dropped; the
		    		// rest must be in the form accepted by the CmdStopatline and CmdStopinmethod
		    		// parsers.
		    		String x = spec.toString().substring(12); 
		        	// A colon marks a line breakpoint. Its parts are class, line and condition, at
		        	// indexes 0 to 2 of parseAtLine's result.
		        	if ( x.contains(":") ) {
		        		MDLog.l("DumpMDState", "dumpCheckpoints","Dump Stopatline: "+x);
		        		currElement = _doc.createElement("LineBreakpoint");
		        		
		        		String[] parms = CmdStopatline.parseAtLine( x );
		        		currElement.setTextContent(parms[0]);
		        		currElement.setAttribute("Line",parms[1]);
		        		currElement.setAttribute("Condition",parms[2].trim());
		        		
		        	}
		        	else {
		        		MDLog.l("DumpMDState", "dumpCheckpoints","Dump Stopinmethod: "+x);
		        		currElement = _doc.createElement("MethodBreakpoint");
		        	
		        		// For a method breakpoint the parser returns class, method,
		        		// comma-separated argument types and condition at indexes 0 to 3. The
		        		// condition is stored untrimmed, unlike the line case.
		        		String[] parms =  CmdStopinmethod.parseInMethod( x );
		        		currElement.setTextContent(parms[0]);
		        		currElement.setAttribute("Method",parms[1]);
		        		currElement.setAttribute("Condition",parms[3]);
		        		
		        		// An empty argument string adds no ArgumentEntry children; otherwise
		        		// "int,java.lang.String" gives two entries in order.
		        		if (parms[2].length()>0) {
		        			String[] arguments=parms[2].split(",");
		        			for(String item:arguments) {
		        				Element currArg=_doc.createElement("ArgumentEntry");
		        				currArg.setTextContent(item);
		        				currElement.appendChild(currArg);
		        			}
		        		}
		        	}
		        	breakpoints.appendChild(currElement);
		        	continue;
		    	}
		    	if ( spec instanceof ExceptionSpec ) {
		    		ExceptionSpec exSpec = (ExceptionSpec)spec;
		    		MDLog.l("DumpMDState", "dumpCheckpoints","ExecSpec: "
		    		+spec.exportString()
		    		+" / Caught:"+exSpec.notifyCaught()
		    		+" Uncaught: "+exSpec.notifyUncaught());
		    		
		    		CmdCatch.CatchType ct = null;
		    		// Only one flag set gives UNCAUGHT or CAUGHT; both flags or neither fall
		    		// through to ALL.
		    		if (!exSpec.notifyCaught() && exSpec.notifyUncaught()) {
		    			ct = CmdCatch.CatchType.UNCAUGHT;
		    		}
		    		else if (exSpec.notifyCaught() && !exSpec.notifyUncaught()) {
		    			ct = CmdCatch.CatchType.CAUGHT;
		    		}
		    		else {
		    			ct = CmdCatch.CatchType.ALL;
		    		}
		    		
		    		currElement = _doc.createElement("CaughtEntry");
		    		currElement.setTextContent(spec.exportString());
		    		
		    		currElement.setAttribute("CatchType", ct.toString());
		    		caughtExceptions.appendChild(currElement);
		    		continue;
		    	}
		    	if ( spec instanceof WatchpointSpec ) {
		    		currElement = _doc.createElement("WatchpointEntry");
		    		AccessWatchpointSpec awSpec = null;
		    		ModificationWatchpointSpec mwSpec = null;
		    		
		    		// A spec that is an AccessWatchpointSpec is reported as ACCESS; any other
		    		// WatchpointSpec is read as a ModificationWatchpointSpec.
		    		if (spec instanceof AccessWatchpointSpec) {
		    			awSpec = (AccessWatchpointSpec)spec;
		    		}
		    		if (spec instanceof ModificationWatchpointSpec) {
		    			mwSpec = (ModificationWatchpointSpec)spec;
		    		}
		    		
		    		String expClazz;
		    		String expField;
		    		CmdWatch.WatchType wt;
		    		
		    		if (awSpec != null) {
		    			wt = CmdWatch.WatchType.ACCESS;
		    			expClazz = awSpec.getClassname();
		    			expField = awSpec.getField();
		    		}
		    		else {
		    			wt = CmdWatch.WatchType.MODIFICATION;
		    			expClazz = mwSpec.getClassname();
		    			expField = mwSpec.getField();
		    		}
		    		
		    		currElement.setTextContent(expClazz);
		    		currElement.setAttribute("Fieldname", expField);
		    		currElement.setAttribute("WatchType", wt.toString());
		    		
		    		watchpoints.appendChild(currElement);
		    		
		    	}
		    }
		    
		    // All three containers are appended even when empty, and specs of other types are
		    // skipped.
		    toAppend.appendChild(breakpoints);
		    toAppend.appendChild(watchpoints);
		    toAppend.appendChild(caughtExceptions);
		   
		    return result;
		   
	   }

	   public static MDResult dumpThreads(Document _doc,Element parent,ThreadInfo threadInfo) {
		   MDResult result=new MDResult();
		   
		   if (threadInfo == null) {
	            result.setError("XMLCommands","dumpStack", "Current thread isnt suspended." );
	            return result;
	        }
		   
		   ThreadGroupReference lastGroup = null;
		   Element currentGroup = null;
		   Element currentThread = null;
		   // Threads come from ThreadIterator over ThreadInfo.group(); the threadInfo argument is
		   // only checked for null.
		   ThreadIterator threadIter = new ThreadIterator(ThreadInfo.group());
	        while (threadIter.hasNext()) {
	            ThreadReference thr = (ThreadReference) threadIter.next();
	            if ( thr.threadGroup() == null ) {
	            	continue;
	            }
	            else {
	            	// A new ThreadGroup element starts whenever a thread's group differs from the
	            	// previous thread's. A group whose threads are not adjacent in the iteration
	            	// therefore appears more than once.
	            	if (!thr.threadGroup().equals(lastGroup)) {
	            		currentGroup = _doc.createElement("ThreadGroup");
	            		lastGroup = thr.threadGroup();
	            		currentGroup.setAttribute("Name",lastGroup.name());
	            		parent.appendChild(currentGroup);
	            	}
	            }
	            currentThread = _doc.createElement("Thread");
	            currentThread.setTextContent(thr.name());
	            ReferenceType clazz = thr.referenceType();
	            if (clazz != null) {
	            	currentThread.setAttribute("Classname", clazz.name());
	            }
	            currentThread.setAttribute("ID", Env.toHex(thr.uniqueID()));
	            currentThread.setAttribute("AtBreakpoint", thr.isAtBreakpoint() ? "1" : "0");
	            
	            String statusFormat = null;
	            // THREAD_STATUS_MONITOR, blocked on a monitor, is reported as "waiting", and
	            // THREAD_STATUS_WAIT, inside Object.wait, as "conditionalwaiting".
	            switch (thr.status()) {
	                case ThreadReference.THREAD_STATUS_UNKNOWN:
		            	statusFormat="unknown";
	                    break;
	                case ThreadReference.THREAD_STATUS_ZOMBIE:
		            	statusFormat="zombie";
	                    break;
	                case ThreadReference.THREAD_STATUS_RUNNING:
		            	statusFormat="running";
	                    break;
	                case ThreadReference.THREAD_STATUS_SLEEPING:
		            	statusFormat="sleeping";
	                    break;
	                case ThreadReference.THREAD_STATUS_MONITOR:
		            	statusFormat="waiting";
	                    break;
	                case ThreadReference.THREAD_STATUS_WAIT:
		            	statusFormat="conditionalwaiting";
	                    break;
	                default:
	    	            // An unrecognised status marks the whole result as an error but does not
	    	            // stop the loop, so the remaining threads are still appended.
	    	            result.setError("DumpMDState","dumpThreads", "Invalid thread status." );
	                    break;
	            }
	            currentThread.setAttribute("Status",statusFormat);
	            currentGroup.appendChild(currentThread);
	            
	        }
	        
	        return result;
	   }

	private static String normalizeMethod(String signature) {
		return signature.substring(1, signature.length() - 1);
	}

      
	   
}
