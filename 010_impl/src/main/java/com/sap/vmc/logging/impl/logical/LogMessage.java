package com.sap.vmc.logging.impl.logical;

import com.sap.vmc.internationalization.ClearTextFormatter;
import com.sap.vmc.internationalization.ResourceException;
import com.sap.vmc.internationalization.ResourceManagerFactory;
import com.sap.vmc.internationalization.unified.UnifiedMessageResource;
import com.sap.vmc.internationalization.unified.UnifiedResourceManager;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LogController;
import com.sap.vmc.logging.impl.ArgsImpl;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;

/**
 * Class holds a log message, extended with some information
 * needed for log processing.
 * This object is assumed to be volatile, i.e. the relations to processing handlers
 * are released by clear().
 */
public class LogMessage {
	
	/**
	 * Public link to another message; nothing in this class reads or clears it, so clear() leaves
	 * it set.
	 */
	public 	LogMessage		chainedMessage;
	
	// the actual log record with information about the message
	private LogRecordImpl	record;

	// processing information, accessible only by the controller processing the message
	private String 					sublocation;			// sublocation by which the logs were controlled 	

	private LogController			originatingLogController;	// the logController on which log() or isLoggable() was called.
																// The actual log controller from record.logControllerName
																// is the out controller 

	private LogController			logController;			// the log controller 
	private Throwable				exception;				// exception (optional)
	private String					exceptionStartString;
	private byte[]					byteArray;				// temporary storage for formatted binary data.
	private Args					argsContainer;			// container for the arguments
	private LoggingService 			service;
	private boolean					isMsgClearReplaced;
	private IndexRecord				indexRecord; 			// optional index record (not included by the constructor)
	
	public LogMessage(LoggingService service)
	{
		this.service = service;
		record = new LogRecordImpl();
	}

	/**
	 * @return the service
	 */
	public LoggingService getService()
	{
		return service;
	}

	/**
	 * Captures date-time for the message, i.e. refresh the timestamp.
	 */
	public void captureTimestamp()
	{
		// The existing Date is reused, so a Date returned earlier by getDate() changes to the new
		// time.
		if (record.date == null) record.date = new Date(System.currentTimeMillis());
		else record.date.setTime(System.currentTimeMillis());
	}
	
	/**
	 * Cleans up the structure and returns the arguments container to its pool
	 */
	public void clear()
	{
		record.clear();

		isMsgClearReplaced = false;
		logController = null;
		originatingLogController = null;
		sublocation = null;
		exception = null;
		exceptionStartString = null;
		byteArray = null;
		indexRecord = null;
		// Only ArgsImpl containers go back to the pool. Other Args implementations are just
		// dropped.
		if(argsContainer != null) {
			if (argsContainer instanceof ArgsImpl) {
				ArgsImpl.returnContainer((ArgsImpl)argsContainer);
			}
			argsContainer=null;
		}
	}

	/**
	 * @return message in clear text form
	 */
	public String getMsgClear()
	{
		// This flag caches the result. Once it is set, later calls return the stored text
		// unchanged. setMsgClear and setMsgID reset it so that the next call formats again.
		if (!isMsgClearReplaced) {
			// Formatting is necessary. First determine how we got the message parts:
			boolean isResourceBundle = record.isResourceBundle();
			boolean isMessageClass = false;
			// A resource bundle takes precedence. The message class check runs only when the
			// record is not a valid bundle.
			if (!isResourceBundle) isMessageClass = record.isMessageClass();
			// Now, what have we got:
			// 1) A clear text message
			if (record.msgClear != null) {
				int argsLength = 0;
				if (record.arguments != null) argsLength = record.arguments.length;
				// An empty arguments array counts as no arguments, and the clear text is used as
				// it is.
				if (record.argsMap == null && argsLength == 0) {
					// No arguments: Message format is correct.
					isMsgClearReplaced = true;
				}
				else {
					// There are arguments and the keys were not replaced. 
					// So let's do it, if not already done
					if (isMessageClass) {
						// For message classes, use the clear text formatter
						ClearTextFormatter ctFormatter = ResourceManagerFactory.getInstance().getClearTextFormatter(LogController.DEFAULT_LOCALE);
						// When both a map and an array are present, both go to the formatter.
						// Otherwise only the one that is present is used.
						if (record.argsMap != null && record.arguments != null) 
							record.msgClear = ctFormatter.formatClearText(record.msgClear, record.arguments, record.argsMap);
						else if (record.argsMap != null) 
							record.msgClear = ctFormatter.formatClearText(record.msgClear, record.argsMap);
						else if (argsLength != 0)
							record.msgClear = ctFormatter.formatClearText(record.msgClear, record.arguments);
						isMsgClearReplaced = true;
					}
					// Reached for non-message-class records. If only argsMap is set, nothing is
					// formatted, the flag stays false, and this branch runs again on every call.
					if (!isMsgClearReplaced) {
						// There was no formatter. Use simple MessageFormat.
						if (argsLength != 0) {
							StringBuffer result = new StringBuffer(record.msgClear.length());
							try {
								// MessageFormat throws IllegalArgumentException for a bad pattern
								// or an unsuitable argument. The fallback then appends the raw
								// arguments, e.g. "Disk {0 full" with ["C"] gives "Disk {0 full :
								// C".
								MessageFormat mf = new MessageFormat(record.msgClear, LogController.DEFAULT_LOCALE);
								mf.format(record.arguments, result, null);
							} 
							catch (IllegalArgumentException e) {
								// Bad format: append the arguments to the unformatted message
								result.append(record.msgClear);
								appendArgs(result, record.arguments);
							}
							record.msgClear = result.toString();
							isMsgClearReplaced = true;
							result = null;
						}
					}
				}
			}
			
			else {
				// 2) There is no clear text message.
				// Let's see if we can construct it from key and resource name:
				// Use a resource manager to get the localized message.				
				if (isResourceBundle || isMessageClass) {
					// Get the resource manager for the name
					UnifiedMessageResource mr = null;
					// The resource manager is looked up by name, and isResourceBundle selects the
					// kind of resource.
					UnifiedResourceManager resManager = service.getNamedResourceManager(record.resourceName, isResourceBundle);
					try {
						mr = resManager.getMessageResource(LogController.DEFAULT_LOCALE, true);
						String message = null;
						if (isResourceBundle) message = mr.getMessage(record.msgKey, record.argsMap, record.arguments);
						else message = mr.getMessage(record.msgCode.intValue(), record.argsMap, record.arguments);
						// A null lookup result keeps msgClear null, so the key-based fallback
						// below builds the text.
						if (message != null) record.msgClear = message;
						isMsgClearReplaced = true;
					} 
					catch (ResourceException ex) {
						// On failure the flag stays false and the fallback below fills msgClear. A
						// later call then goes through the clear-text branch with that fallback
						// text.
						ex.printStackTrace();
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Example: key "E42" with args ["a", null, "b", null] gives "E42 : a,null,b". With
				// no key and a code of 0 or less, "?" is used.
				if (record.msgClear == null) {
					// Message still null: the resources were not available or problems occurred
					// at replacing resource keys. Build the message from key or code and arguments.
					StringBuffer result = new StringBuffer();
					if (record.msgKey != null) result.append(record.msgKey);
					else if (record.msgCode != null && record.msgCode.intValue() > 0) result.append(""+record.msgCode);
					else result.append("?");
					appendArgs(result, record.arguments);
					record.msgClear = result.toString();
				}
			}
		}
		return record.msgClear;
	}
	
	/**
	 * @param msgClear message in clear text 
	 */
	public void setMsgClear(String msgClear) {
		record.msgClear = msgClear;
		isMsgClearReplaced = false;
	}
	
	/**
	 * @param msgID message id (key or number)
	 * @param resourceBundleName resource bundle name for the message ID
	 * @param clearText clear text of the message
	 */
	public void setMsgID(Object msgID, String resourceBundleName, String clearText)
	{
			// msgID must not be null, since toString() is called on it.
			record.setResourceBundleLoc(resourceBundleName, msgID.toString());
			record.msgClear = clearText;
			isMsgClearReplaced = false;
	}
	/**
	 * @param msgID message id
	 * @param resourceName resource or class name for the message ID
	 * @param isResourceBundle if true, this is a resource bundle, otherwise this is a message class
	 * @param clearText clear text of the message
	 */
	public void setMsgID(Object msgID, String resourceName, boolean isResourceBundle, String clearText) {
		if (isResourceBundle) {
			setMsgID(msgID, resourceName, clearText);
		}
		else {
			// -1 is used when msgID is null or not a parsable number. The parse failure is only
			// printed.
			int msgCode = -1;
			if (msgID instanceof Integer) msgCode = ((Integer) msgID).intValue();
			else if (msgID != null) {
				try {
					msgCode = Integer.parseInt(msgID.toString());
				}catch(NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// msgCode is an int, so this resolves to the message-class overload.
			setMsgID(msgCode, resourceName, clearText);
		}
	}
	/**
	 * @param msgCode message class code
	 * @param messageClassName name of the message class
	 * @param clearText clear text of the message
	 */
	public void setMsgID(int msgCode, String messageClassName, String clearText)
	{
		record.setMessageClassLoc(messageClassName, msgCode);
		record.msgClear = clearText;
		isMsgClearReplaced = false;
	}

	/**
	 * @return exception
	 */
	public Throwable getMsgException()
	{
		return exception;
	}

	/**
	 * @param exception exception to set
	 */
	public void setMsgException(Throwable exception)
	{
		this.exception = exception;
	}
	/**
	 * @return severity
	 */
	public int getSeverity()
	{
		return record.severity;
	}

	/**
	 * @param severity severity to set
	 */
	public void setSeverity(int severity)
	{
		record.severity = severity;
	}

	/**
	 * @return sessionID
	 */
	public String getSessionID()
	{
		return record.sessionID;
	}

	/**
	 * @param sessionID sessionID to set
	 */
	public void setSessionID(String sessionID)
	{
		record.sessionID = sessionID;
	}
	/**
	 * @return user name
	 */
	public String getUserName()
	{
		return record.userName;
	}

	/**
	 * @param userName user name to set
	 */
	public void setUserName(String userName)
	{
		record.userName = userName;
	}

	/**
	 * @return clientID
	 */
	public String getClientID()
	{
		return record.clientID;
	}

	/**
	 * @param clientID clientID to set
	 */
	public void setClientID(String clientID)
	{
		record.clientID = clientID;
	}


	/**
	 * @param logController logController to set
	 */
	public void setLogController(LogController logController)
	{
		this.logController = logController;
		// logController must not be null, because its name is copied into the record.
		record.logControllerName = logController.getName();
	}
	/**
	 * @return logController
	 */
	public LogController getLogController()
	{
		return logController;
	}
	/**
	 * @return	the logRecord
	 */
	public LogRecordImpl getLogRecord()
	{
		return record;
	}
	
	public void setOriginatingLogController(LogController logController)
	{
		originatingLogController = logController;
	}
	public LogController getOriginatingLogController()
	{
		return originatingLogController;
	}
	
	public String getSublocation()
	{
		return sublocation;
	}
	public void setSublocation(String sublocation)
	{
		this.sublocation = sublocation;
	}
	
	public Object[] getArguments()
	{
		return record.arguments;
	}
	
	public void setArguments(Object[] arguments)
	{
		record.arguments = arguments;
	}
	
	public java.util.Map getArgumentsMap()
	{
		return record.argsMap;
	}
	
	public void setArgumentsMap(Map argsMap)
	{
		record.argsMap = argsMap;		
	}
		
	public void setArgsContainer(Args args)
	{
		argsContainer = args;
		// An empty or null container yields null arguments, which getMsgClear treats as having no
		// arguments.
		if (args != null && args.length() > 0) {
			// Fill the record's arguments from the container
			record.arguments = args.getArray();
		}
		else {
			record.arguments = null;
		}
	}
	
	public Args getArgsContainer()
	{
		return argsContainer;
	}
	
	/**
	 * @return log date
	 */
	public Date getDate()
	{
		return record.date;
	}

	/**
	 * Name of the current thread
	 */
	public void setThreadName(String name)
	{
		record.threadName = name;
	}
	public String getThreadName()
	{
		return record.threadName;
	}

	public void setWpAndVmId(int wpID, int vmID)
	{
		record.workProcessID = wpID;
		record.vmID = vmID;
	}
	public int getWorkProcessID()
	{
		return record.workProcessID;
	}
	public int getVmID()
	{
		return record.vmID;
	}
	
	public void setExceptionStartString(String startString)
	{
		exceptionStartString = startString;
	}
	public String getExceptionStartString()
	{
		return exceptionStartString;
	}
	
	public void setByteArray(byte[] byteArray)
	{
		this.byteArray = byteArray;
	}
	public byte[] getByteArray()
	{
		return byteArray;
	}
	
	/**
	 * Returns the index record of this message in the physical log.
	 * This returns null if no index record was set or created.
	 * 
	 * @return the index record
	 */
	public IndexRecord getIndexRecord()
	{
		return indexRecord;
	}
	/**
	 * Sets the index record in order to add information
	 * @param index the index record object
	 */
	public void setIndexRecord(IndexRecord index)
	{
		indexRecord = index;
	}
	/**
	 * Creates the index record based on the log record of this message.
	 */
	public void createIndex()
	{
		indexRecord = new IndexRecord(record);
	}

	private void appendArgs(StringBuffer sb, Object[] args)
	{
		if (args != null) {
			int length = args.length;
			// Get the array's length w/o trailing null values
			while (length>0 && args[length-1]==null) --length;
			if (length > 0) {
				sb.append(" : ");
				// Format the args
				for (int i=0; i<length; i++) {
					if (i>0) sb.append(',');
					sb.append(args[i]==null ? "null" : args[i]);
				}
			}
		}
	}
}
