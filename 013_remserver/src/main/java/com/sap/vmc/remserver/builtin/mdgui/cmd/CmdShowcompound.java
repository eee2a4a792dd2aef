/*
 * Renders the fields of a debuggee object as formatted XML. execute evaluates the string argument
 * in the frame named by the integer argument, or in the current frame when that is negative. It
 * builds a document whose SingleCompoundEntry root holds one Compound element. dumpCompound fills
 * that element by walking the type and its supertypes, and adds entries for arrays. The DOM fields
 * are rebuilt on each execute call and shared with dumpCompound, so dumpCompound only works after
 * execute has set them.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.DumpMDState;
import com.sap.vmc.remserver.builtin.mdgui.XMLFormatter;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.InterfaceType;
import com.sun.jdi.InvocationException;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StringReference;
import com.sun.jdi.Value;
import com.sun.org.apache.xerces.internal.dom.DOMImplementationImpl;
import com.sun.tools.example.debug.expr.ExpressionParser;
import com.sun.tools.example.debug.expr.ParseException;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * This command returns the content of a compound within the scope of the current frame. The output is formated in XML.
 * 
 */

public class CmdShowcompound extends MDCommand
{
    /**
     * DOM state for one execute call. _parent is the Compound element that every field and array
     * entry is appended to, whichever level of the type hierarchy it comes from.
     */
    private DOMImplementation _impl;
    private Document _doc;
    private Element _doc_root;
    private Element _parent;

	public CmdShowcompound()
	{
		super();
		
		_optionStore.setConnectionNeeded(true);
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
	}

	@Override
	public MDResult execute(
		DebugWorkflow debugWorkflow)
		throws Exception
	{
	    _impl = DOMImplementationImpl.getDOMImplementation();
	    _doc  = _impl.createDocument(null,"SingleCompoundEntry",null);
	    _doc_root = _doc.getDocumentElement();
	    _parent   = _doc.createElement("Compound");

		try {
			
			int forFrame = -1;
			// A negative argument keeps forFrame at -1, which CmdGetsetexp.evaluate reads as the
			// current frame. CmdShowcompoundbyid sets a stack index here.
			if ( _optionStore.getIntParm() >= 0 )
			{
				forFrame = _optionStore.getIntParm();
			}
			
	        Value val = CmdGetsetexp.evaluate(_optionStore.getStringParm(), forFrame);

		    if(val == null) {
				    // variable not in scope ...
					_res.setRC(MDResult.MDResultType.NOTINSCOPE);
		    }
			else if (val instanceof ObjectReference || val instanceof StringReference || val instanceof ArrayReference) {
				ObjectReference obj = (ObjectReference)val;
				ReferenceType refType = obj.referenceType();

		        _parent.setAttribute("Name", _optionStore.getStringParm());
		        _parent.setAttribute("Type", refType.name());
				DumpMDState.setObjectID(_parent, val);
				
				// refType is passed twice so that the recursion can tell the object's own fields
				// apart from those declared in supertypes.
				dumpCompound(obj,refType,refType);

		        _doc_root.appendChild(_parent);
		        
		        // Serialize
		        DOMImplementation impl = _doc.getImplementation();
		        // The DOM Level 3 Load and Save serializer writes the document unformatted, and
		        // XMLFormatter then formats it.
		        DOMImplementationLS implLS = (DOMImplementationLS) impl
		          .getFeature("LS", "3.0");
		        LSSerializer ser = implLS.createLSSerializer();
		        String xmlUnf = ser.writeToString(_doc);
		        
		        _res.addValue(XMLFormatter.format(xmlUnf));
			}
			else
			{
				// Primitive values reach this branch.
				_res.setError(this, "execute", "Object reference found but it is no compound: " + ExpressionParser.getMassagedValue());
			}
		} 
		catch (InvocationException ie)
		{
	        // Only the type name of the exception thrown in the debuggee during evaluation is
	        // reported.
	        _res.setError(this,"execute", "Exception in expression: " + ie.exception().referenceType().name());
		}
		catch (ParseException pe)
		{
			// A parse failure is treated like an unknown variable: it is reported as not in scope
			// rather than as an error.
			_res.setRC(MDResult.MDResultType.NOTINSCOPE);
	    }
		catch (Exception ex)
		{
		    _res.setError(this,"execute", "Exception: " + ex);
		}
        return _res;
	}
	
	/**
	 * Recursive method to dump the contents of a compound
	 * 
	 * @param obj parent object
	 * @param refType object type
	 * @param refTypeBase object base type
	 * @throws DOMException
	 * @throws IncompatibleThreadStateException
	 */
	public void dumpCompound(ObjectReference obj,ReferenceType refType,ReferenceType refTypeBase) throws DOMException, IncompatibleThreadStateException
	{
		// fields() lists only the fields declared directly in refType; inherited fields come from
		// the recursive calls below.
		List<Field> fields = refType.fields();
		Iterator<Field> it = fields.iterator();
	
	    while (it.hasNext())
	    {
	    	Field field = (Field)it.next();
	        Value localValue=obj.getValue(field);
	        Element localEntry=null;
	        String refTypeName = null;
	        
	        // field declared in a supertype
	        if(!refType.equals(refTypeBase))
	        {
	        	refTypeName = refType.name();
	        }
	        
	        localEntry = DumpMDState.singleVarEntry(_doc, _parent, field, localValue, refTypeName);
	        
	        _parent.appendChild(localEntry);
	    }

	    // recursion
	    if (refType instanceof ClassType) {
	    	ClassType sup = ((ClassType) refType).superclass();
	        if ( sup != null )
	        {
				dumpCompound(obj,sup,refTypeBase);
	        }
	    }
	    else if (refType instanceof InterfaceType)
	    {
	    	List<InterfaceType> sups = ((InterfaceType)refType).superinterfaces();
	    	Iterator<InterfaceType> it1 = sups.iterator();
	    	while (it1.hasNext())
	    	{
	    		ReferenceType ifRefType = (ReferenceType)it1.next();
				dumpCompound(obj,ifRefType,refTypeBase);
	    	}
	    }
	    else if ( obj instanceof ArrayReference )
	    {
	        _parent.setAttribute("IsArray", "1");
	    	int i = 0;
	    	boolean omit = false;
            // getValues fetches the whole array even though at most 501 entries are written.
            Iterator<Value> it1 = ((ArrayReference)obj).getValues().iterator();
	    	while (it1.hasNext() && omit == false) {
	            Element base = _doc.createElement("ArrayEntry");
                base.setAttribute("ArrayIndex",String.valueOf(i));

	    		Value entryVal = (Value)it1.next();
	    		if (entryVal != null)
	    		{
	    			String objType = entryVal.toString();
	    			base.setTextContent(objType);
	    		} else {
	    			base.setTextContent("<null>");
	    		}
	    		
	    		// add an indicator that cuts down array output to 500 max
	    		if ( i == 500 )
	    		{
                    base.setAttribute("OmitValues", "1");
	    			omit = true;
	    		}

	    		_parent.appendChild(base);
	    		i++;
	    	}
	    }
	}
}
