/*
 * Describes one class of the debuggee as XML. The string argument is resolved to a JDI
 * ReferenceType, and each of its fields and methods becomes an entry with flag attributes. The DOM
 * document is rebuilt in the instance fields on each execute call. It is filled as
 * SingleStructureEntry, then ObjectStructure, then Fields and Methods. It is serialized with DOM
 * Load and Save, formatted by XMLFormatter and added as the result value. Any exception while
 * building it becomes an error result.
 */
package com.sap.vmc.remserver.builtin.mdgui.cmd;

import com.sap.vmc.remserver.builtin.mdgui.DebugWorkflow;
import com.sap.vmc.remserver.builtin.mdgui.XMLFormatter;
import com.sap.vmc.remserver.builtin.mdgui.migration.Env;
import com.sun.jdi.Field;
import com.sun.jdi.Method;
import com.sun.jdi.ReferenceType;
import com.sun.org.apache.xerces.internal.dom.DOMImplementationImpl;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

public class CmdClassdef extends MDCommand {
	
	/**
	 * The DOM state is held per instance and replaced at the start of each execute, so nodes from
	 * earlier calls are not reused.
	 */
	private DOMImplementation _impl;
	private Document _doc;
	private Element _doc_root;
	private Element _parent;
	
	public CmdClassdef() {
		_optionStore.setConnectionNeeded(true);
		_optionStore.setArgType(MDCommandOption.ArgType.STRING);
	}
	
	@Override
	public MDResult execute(DebugWorkflow debugWorkflow) throws Exception {
		
		// Uses the JDK's internal Xerces DOM implementation directly to create the document.
		_impl = DOMImplementationImpl.getDOMImplementation();
		_doc = _impl.createDocument(null, "SingleStructureEntry", null);
		_doc_root = _doc.getDocumentElement();
		
		// temp container for child elements
		_parent = _doc.createElement("ObjectStructure");
		
		try {
			// A null type means the token did not resolve, and the command stops with an error
			// before any entries are built.
			ReferenceType refType = Env.getReferenceTypeFromToken( _optionStore.getStringParm() );
			if (refType == null) { _res.setError(this, "execute", "Class definition not known: " + refType); return _res; }
			
			// create Fields branch
			Element fields = _doc.createElement("Fields");
			
			// allFields also includes inherited fields, so a subclass lists its superclass fields
			// too.
			for ( Field fieldEntry : refType.allFields() ) {
				// create field
				Element field = _doc.createElement("FieldEntry");
				// The field name becomes the element text. Each modifier that applies adds an
				// attribute set to 1, and absent modifiers add nothing. For example, a private
				// static final field gets IsPrivate, IsStatic and IsFinal.
				field.setTextContent(fieldEntry.name());
				
				if ( fieldEntry.isEnumConstant() ) { field.setAttribute("IsEnumConstant", "1");	}
				if ( fieldEntry.isFinal() ) { field.setAttribute("IsFinal", "1");	}
				if ( fieldEntry.isPackagePrivate() ) { field.setAttribute("IsPackagePrivate", "1");	}
				if ( fieldEntry.isPrivate() ) { field.setAttribute("IsPrivate", "1");	}
				if ( fieldEntry.isProtected() ) { field.setAttribute("IsProtected", "1");	}
				if ( fieldEntry.isPublic() ) { field.setAttribute("IsPublic", "1");	}
				if ( fieldEntry.isStatic() ) { field.setAttribute("IsStatic", "1");	}
				if ( fieldEntry.isSynthetic() ) { field.setAttribute("IsSynthetic", "1"); }
				if ( fieldEntry.isTransient() ) { field.setAttribute("IsTransient", "1");	}
				if ( fieldEntry.isVolatile() ) { field.setAttribute("IsVolatile", "1");	}
				
				// append under "fields"
				fields.appendChild(field);
			}
			
			// create Methods branch
			Element methods = _doc.createElement("Methods");
			
			// allMethods also includes inherited methods. Constructors appear under the name
			// <init> and are flagged IsConstructor.
			for ( Method methodEntry : refType.allMethods() ) {
				// create method
				Element method = _doc.createElement("MethodEntry");
				method.setTextContent(methodEntry.name());
				
				if ( methodEntry.isAbstract() ) { method.setAttribute("IsAbstract", "1"); }
				if ( methodEntry.isFinal() ) { method.setAttribute("IsFinal", "1"); }
				if ( methodEntry.isPackagePrivate() ) { method.setAttribute("IsPackagePrivate", "1"); }
				if ( methodEntry.isPrivate() ) { method.setAttribute("IsPrivate", "1"); }
				if ( methodEntry.isProtected() ) { method.setAttribute("IsProtected", "1"); }
				if ( methodEntry.isPublic() ) { method.setAttribute("IsPublic", "1"); }
				if ( methodEntry.isStatic() ) { method.setAttribute("IsStatic", "1"); }
				if ( methodEntry.isSynthetic() ) { method.setAttribute("IsSynthetic", "1"); }
				if ( methodEntry.isConstructor() ) { method.setAttribute("IsConstructor", "1"); }
				if ( methodEntry.isNative() ) { method.setAttribute("IsNative", "1"); }
				if ( methodEntry.isSynchronized() ) { method.setAttribute("IsSynchronized", "1"); }
				
				// Unlike the modifier flags, the return type name is written on every method
				// entry.
				method.setAttribute("ReturnType",methodEntry.returnTypeName());
				
				// append under "methods"
				methods.appendChild(method);
			}
			
			// append Fields & Methods to doc
			_parent.appendChild(fields);
			// Both branches are attached only after both loops finish, so an exception partway
			// through adds no XML value to the result.
			_parent.appendChild(methods);
			_doc_root.appendChild(_parent);
			
			// return XML
			DOMImplementation impl = _doc.getImplementation();
			// Serialization uses the DOM Level 3 Load and Save feature of the document's own
			// implementation.
			DOMImplementationLS implLS = (DOMImplementationLS) impl.getFeature("LS", "3.0");
			LSSerializer ser = implLS.createLSSerializer();
			String xmlUnf = ser.writeToString(_doc);
			
			_res.addValue(XMLFormatter.format(xmlUnf));
		} catch ( Exception ex ) {
			_res.setError(this, "execute", "Exception: " + ex);
		}
		
		return _res;
	}
	
}
