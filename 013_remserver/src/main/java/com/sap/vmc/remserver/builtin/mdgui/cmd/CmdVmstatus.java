/*
 * Answers a status request with an XML document rooted at JavaMDState. The document has four
 * sections, for variables, call stack, thread list and checkpoints, and DumpMDState fills each one
 * for the current debuggee thread. execute fills the sections in order through createChild, which
 * writes into the shared _doc, then serializes the tree and adds the formatted XML to the
 * command's result.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.DumpMDState;
import com.sap.vmc.remserver.builtin.mdgui.XMLFormatter;
import com.sap.vmc.remserver.builtin.mdgui.migration.ThreadInfo;
import com.sun.jdi.StackFrame;
import com.sun.org.apache.xerces.internal.dom.DOMImplementationImpl;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class CmdVmstatus extends MDCommand {

    private enum DumpType { Vars, Stack, Thread, Checkpoint }

	private DOMImplementation _impl ;
    /**
     * Document under construction; it is rebuilt at the start of each execute and read by
     * createChild, so createChild relies on execute having set it.
     */
    private Document _doc;
	 
	public CmdVmstatus() {
		_optionStore.setConnectionNeeded(true);
	}
	
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		
		// Waits up to about one second for a current thread. Execution goes on either way, and
		// without a thread createChild leaves each section empty with an OK result.
		isCurrentThreadValid(1000);
		
		_impl = DOMImplementationImpl.getDOMImplementation();
		_doc = _impl.createDocument(null, "JavaMDState", null);
		Element doc_root = _doc.getDocumentElement();
		
		Element varChild = _doc.createElement("Vars");
		// Sections are appended in a fixed order; the first one whose result is not OK stops the
		// dump and returns that section's result without any XML.
		MDResult varRes = createChild(DumpType.Vars, varChild);
		if ( varRes.getRC() != MDResult.MDResultType.OK) return varRes;
		doc_root.appendChild(varChild);

		Element stackChild = _doc.createElement("Callstack");
		MDResult stackRes = createChild(DumpType.Stack, stackChild);
		if ( stackRes.getRC() != MDResult.MDResultType.OK) return stackRes;
		doc_root.appendChild(stackChild);

		Element threadChild = _doc.createElement("Threadlist");
		MDResult threadRes = createChild(DumpType.Thread, threadChild);
		if ( threadRes.getRC() != MDResult.MDResultType.OK) return threadRes;
		doc_root.appendChild(threadChild);

		Element checkpChild = _doc.createElement("Checkpoints");
		MDResult checkpRes = createChild(DumpType.Checkpoint, checkpChild);
		if ( checkpRes.getRC() != MDResult.MDResultType.OK) return checkpRes;
		doc_root.appendChild(checkpChild);
		
        /* Read XML as String ... */
        DOMImplementation impl = _doc.getImplementation();
        // The DOM Level 3 Load and Save feature supplies the serializer that writes the tree as
        // one unformatted string, which XMLFormatter then reformats.
        DOMImplementationLS  implLS = (DOMImplementationLS) impl.getFeature("LS", "3.0");
        LSSerializer ser = implLS.createLSSerializer();
        String xmlUnf = ser.writeToString(_doc);
        
        _res.addValue(new XMLFormatter().format(xmlUnf));
		
 		return _res;
	}

	
	/**
	 * Returns the DumpMDState result for one section. With no current thread, or no current frame,
	 * nothing is dumped and the fresh MDResult is returned; its code defaults to OK, so execute
	 * appends the element empty instead of stopping.
	 */
	private MDResult createChild(final DumpType dtype, Element toAppend) throws Exception {
	    MDResult res = new MDResult();

        /* Thread info */
        ThreadInfo threadInfo = ThreadInfo.getCurrentThreadInfo();
        if ( threadInfo != null) {
        	StackFrame frame = threadInfo.getCurrentFrame();
        	if ( frame != null ) {
	            switch (dtype) {
	                case Vars:
	    	            res = DumpMDState.dumpVars(_doc, toAppend, threadInfo);
	    	            break;
	                case Stack:
	    	            res = DumpMDState.dumpStack(_doc, toAppend, threadInfo);
	    	            break;
	                case Thread:
	    	            res = DumpMDState.dumpThreads(_doc, toAppend, threadInfo);
	    	            break;
	                case Checkpoint:
	    	            res = DumpMDState.dumpCheckpoints(_doc, toAppend, threadInfo);
	    	            break;
	            }            		
            }
        }
        return res;
    }

	/**
	 * Polls until ThreadInfo.getCurrentThreadInfo returns non-null or waitMillis have passed,
	 * sleeping about 100 ms between tries, so 1000 ms gives roughly ten attempts. A zero or
	 * negative wait skips the loop and returns false, and errors while sleeping are ignored.
	 */
	public static boolean isCurrentThreadValid(long waitMillis ) {
		ThreadInfo threadInfo = null;
		long startTime = System.currentTimeMillis();
		long endTime = startTime + waitMillis;
		try {
			for( int i = 0; System.currentTimeMillis() < endTime; i++) {
				threadInfo = ThreadInfo.getCurrentThreadInfo();
				if ( threadInfo != null ) {
					break;
				} else {
					try {
						Thread.yield();
						Thread.currentThread();
						Thread.sleep(100);
						Thread.yield();
					} catch (Throwable e) {
						// ignore error .. continue ..
					}
				}
			}
		} catch (Exception ce) {
		}
		return ( threadInfo != null );
	}

}
