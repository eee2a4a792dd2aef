/*
 * Holds the data of one log record: the clear-text message and its arguments, the localization
 * source (a resource bundle key or a message class code), the timestamp, severity, session, user,
 * client and thread data, and an optional tail range inside the message. Fields can be read and
 * written directly, through typed accessors, or by number through getField and setField. setField
 * converts values and rejects unsuitable types. localizationType decides whether resourceName
 * names a bundle or a message class and whether field 12 means the key or the code. LogMessage
 * reads isResourceBundle and isMessageClass to choose how the clear text gets formatted.
 */
package com.sap.vmc.logging.impl.logical;

import com.sap.vmc.logging.LogRecord;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Implementation of the LogRecord interface.
 */
public class LogRecordImpl implements LogRecord
{	
	// Attributes
	protected String  	resourceName = null;
	protected Object	localizationType = null;
	protected Integer	msgCode = null;
	protected String	msgKey = null;
	
	/**
	 * A value of -1 means no tail. toString prints a tail only when 0 <= tailStart < tailEnd.
	 */
	protected int     	tailStart = -1;
	protected int     	tailEnd = -1;
	
	protected Date    	date = null;
	protected int 	  	severity = 0;
	protected String  	sessionID = null;
	protected String  	userName = null;
	protected String	clientID = null;
	protected String  	threadName = null;
	protected int 	  	workProcessID = 0;
	protected int 	  	vmID = 0;

	protected String  	logControllerName = null;

	protected String  	msgClear = null;
	protected Object[]	arguments = null;
	protected Map     	argsMap = null ;

	// Constructors
	
	public LogRecordImpl() { 
		resourceName = null;
		// localizationType is compared by reference against the LOC_ constants everywhere in this
		// class. A value set through setField(10) is recognised only if it is the constant object
		// itself.
		localizationType = LOC_NO_LOCALIZATION;
		msgCode = null;
		msgKey = null;
		tailStart = -1;
		tailEnd = -1;
	}

	public void clear() {
		resourceName = null;
		localizationType = LOC_NO_LOCALIZATION;
		msgCode = null;
		msgKey = null;
		tailStart = -1;
		tailEnd = -1;
		
		severity = 0;
		date = null;
		msgClear = null;
		logControllerName = null;
		arguments = null;
		argsMap = null;
		
		threadName = null;
		// After clear these ids read -1, while a newly constructed record starts them at 0.
		// getField(7) and getField(8) return whichever value is current.
		workProcessID = -1;
		vmID = -1;
		sessionID = null;
		userName = null;
		clientID = null;
	}
	
	public void setTail(int start, int end)
	{
		tailStart = start;
		tailEnd = end;
	}
	
	/**
	 * Unboxes msgCode, so this throws NullPointerException when no message class code is set, for
	 * example after clear or when only a bundle key was set.
	 */
	public int getMsgCode() {
		return msgCode.intValue();
	}
	
	public String getMsgKey() {
		return msgKey;
	}
	
	public String getResourceName() {
		return resourceName;
	}
	
	public String getResourceBundleName() {
		if (localizationType != LOC_RESOURCE_BUNDLE) return null;
		return resourceName;
	}
	
	public String getMessageClassName() {
		if (localizationType != LOC_MESSAGE_CLASS) return null;
		return resourceName;
	}
	
	public int getTailEnd() {
		return tailEnd;
	}
	
	public int getTailStart() {
		return tailStart;
	}
	
	/**
	 * Returns the value of the field of number <code>field</code>,
	 * or null for an unknown field number.
	 */
	public Object getField(int field)
	{
		// An unknown field number falls through every case and returns null. Primitive fields come
		// back boxed as new Integer objects.
		Object result = null;
		switch (field)
		{
			case 0:   	// message
									result = msgClear;
									break;
			case 1: 	// timestamp
									result = date;
									break;					  
			case 2:  	// severity
									result = new Integer(severity); 
									break;
			case 3:	// session id
									result = sessionID;
									break;
			case 4:		// user
									result = userName;
									break;
			case 5: // thread name
									result = threadName;
									break;
			case 6: // log controller name
									result = logControllerName;
									break;
			case 7: // work process id
									result = new Integer(workProcessID);
									break;
			case 8: 		// vm id
									result = new Integer(vmID);
									break;
			case 9: 	// client id
									result = clientID;
									break;
			case 10: // localization type
									result = localizationType;
									break;
			case 11: 	// resource name
									result = resourceName;
									break;
			case 12: // message key
									result = msgKey;
									// Field 12 is shared. With a message class it yields the
									// Integer code; otherwise it yields the key. For example,
									// after setMessageClassLoc("X", 42), getField(12) returns 42.
									if (localizationType == LOC_MESSAGE_CLASS)
										result = msgCode;
									break;			
			case 13: // arguments array
									result = arguments;
									break;
			case 14: // arguments map
									result = argsMap;
									break;
			case 15: // tail start
									result = new Integer(tailStart);
									break;
			case 16: // tail end
									result = new Integer(tailEnd);
									break;
		}
		return result;
	}
	
	/**
	 * Sets the value of the field of number <code>field</code> to fieldvalue.
	 * Unknown field numbers are ignored.
	 * @throws IllegalArgumentException if <code>fieldvalue</code> not suitable as value of the specified field
	 */
	public void setField(int field, Object fieldvalue) 
		throws IllegalArgumentException {
		switch (field)
		{
			case 0:   	msgClear = getString(fieldvalue);
									break;
				
			// Accepts a Long of epoch milliseconds, wrapped in a new Date, or a Date, which is
			// stored by reference. Null clears the date.
			case 1: 	if (fieldvalue == null) date = null;
									else if (fieldvalue instanceof java.lang.Long) 
										date = new Date(((Long)fieldvalue).longValue());
									else if (fieldvalue instanceof java.util.Date) 
										date = (java.util.Date)fieldvalue;
									else throw new IllegalArgumentException("Illegal type "+fieldvalue.getClass()+" for field TIMESTAMP");
									break;
								
			case 2:  	severity = getInt(fieldvalue,"SEVERITY");
									break;
			case 3:	sessionID = getString(fieldvalue);
									break;
			case 4:		userName = getString(fieldvalue);
									break;
			case 5: threadName = getString(fieldvalue);
									break;
			case 6: logControllerName= getString(fieldvalue);
									break;
			case 7: workProcessID = getInt(fieldvalue, "WORK_PROCESS_ID");
									break;
			case 8: 		vmID = getInt(fieldvalue, "VM_ID");
									break;				  
			case 9: 	clientID = getString(fieldvalue);
									break;
			// The value is stored without a type check. Set this before field 12 so that field 12
			// knows whether to fill in msgCode as well.
			case 10: localizationType = fieldvalue;
									break;
			case 11: resourceName = getString(fieldvalue);
									break;												
			case 12: msgKey = getString(fieldvalue);
									// msgKey always receives the string form of the value. Under a
									// message class the value must also be a Number. For example,
									// Integer 7 gives msgKey "7" and msgCode 7. A String "7"
									// throws here after msgKey has already been set.
									if (localizationType == LOC_MESSAGE_CLASS)
										msgCode = new Integer(getInt(fieldvalue, "MESSAGE_KEY"));
									break;
									
			case 13: if (fieldvalue == null) arguments = null;
									else if (fieldvalue instanceof Object[]) 
										arguments = (Object[])fieldvalue;
									else throw new IllegalArgumentException("Illegal type "+fieldvalue.getClass()+" for field ARGUMENTS_ARRAY");
									break;
			case 14: if (fieldvalue == null) argsMap = null;
									else if (fieldvalue instanceof Map) 
										argsMap = (Map)fieldvalue;
									else throw new IllegalArgumentException("Illegal type "+fieldvalue.getClass()+" for field ARGUMENTS_MAP");
									break;
			case 15: tailStart = getInt(fieldvalue,"TAIL_START");
									break;
			case 16: tailEnd = getInt(fieldvalue,"TAIL_END");
									break;
		}
	}
	
	// Additional features specific to this implementation classes
	
	public Object getLocalizationType() {
		return localizationType;
	}
	
	/**
	 * Switches the record to message-class localization. msgKey is left as it was, so a key from
	 * an earlier bundle setting stays in place but getField(12) no longer returns it.
	 */
	public void setMessageClassLoc(String msgClass, int msgCode) {
		localizationType = LOC_MESSAGE_CLASS;
		resourceName = msgClass;
		this.msgCode = new Integer(msgCode);
	}
	
	public void setResourceBundleLoc(String resourceBundle, String msgKey) {
		localizationType = LOC_RESOURCE_BUNDLE;
		resourceName = resourceBundle;
		this.msgKey = msgKey;
	}
	
	public boolean isResourceBundle() {
		// All three conditions are needed. A bundle type set without a name or key counts as no
		// bundle, and getMsgClear in LogMessage then falls back to building the text from the key
		// or code and the arguments.
		boolean result = 
			localizationType == LOC_RESOURCE_BUNDLE && 
			resourceName != null && msgKey != null;
		return result;
	}
	
	public boolean isMessageClass() {
		boolean result = 	
			localizationType == LOC_MESSAGE_CLASS && 
			resourceName != null && msgCode != null;
		return result;
	}
	
	private String getString(Object o) {
		if (o==null) return null; 
		return o.toString();
	}
	private int getInt(Object o, String fieldname) {
		int result = 0;
		// Null maps to 0. Any Number is truncated by intValue, so Long 5 gives 5 and Double 2.9
		// gives 2. Other types throw with the field name in the message.
		if (o==null) result=0;
		else if (o instanceof Integer) result = ((Integer)o).intValue();
		else if (o instanceof Number) result = ((Number)o).intValue();
		else throw new IllegalArgumentException("Illegal type "+o.getClass()+" for field "+fieldname);
		return result;
		
	}
	
	/**
	 * Produces a multi-line dump. The arguments and the map entries each get their own indented
	 * line.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer("LogRecord:");
		result.append("\n  Clear msg: ").append(msgClear);
		result.append("\n  Localization: ");
		if (localizationType == LOC_MESSAGE_CLASS) {
			result.append("Message class: ").append(resourceName);
			result.append(" (").append(msgCode).append(")");
		} else if (localizationType == LOC_RESOURCE_BUNDLE) {
			result.append("Resource bundle: ").append(resourceName);
			result.append(" (").append(msgKey).append(")"); 
		} else {result.append("None.") ;}
		if (arguments != null && arguments.length > 0) {
			result.append("\n  Arguments: ");
			for (int i=0; i<arguments.length; i++) {
				result.append(arguments[i]);
				if (i<arguments.length-1) result.append("\n             ");
			}
		}
		if (argsMap != null && argsMap.size() > 0) {
			result.append("\n  Args map: ");
			Iterator entries = argsMap.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry entry = (Map.Entry)entries.next();
				result.append(entry.getKey());
				result.append(" -> ");
				result.append(entry.getValue());
				if (entries.hasNext()) result.append("\n            ");
			}
		}
		if (tailStart >= 0 && tailEnd > tailStart) {
			result.append("\n  Tail: ");
			// Assumes msgClear is set and long enough. For example, msgClear "abc def" with tail
			// (4,7) prints "def". A null msgClear or a tailEnd past its length throws.
			result.append(msgClear.subSequence(tailStart, tailEnd));
		}		
		return result.toString();
	}
	
}
