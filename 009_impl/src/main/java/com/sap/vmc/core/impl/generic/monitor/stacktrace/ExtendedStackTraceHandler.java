/*
 * Extended stack trace delegate that keeps no per-exception configuration: adding or removing a
 * config returns false, lookups return null or an empty array, and clearing does nothing.
 * getRawStackTrace writes a minimal DiagBufWriter buffer in four nodes, in order:
 * ExtendedStackTrace, Classes, Strings and Objects. Numeric addresses link the throwable entry to
 * its class entry.
 */
package com.sap.vmc.core.impl.generic.monitor.stacktrace;

import com.sap.vmc.core.impl.common.monitor.stacktrace.ExtendedStackTraceHandlerBase;
import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceConfig;
import com.sap.vmc.util.diag.DiagBufWriter;

public final class ExtendedStackTraceHandler extends ExtendedStackTraceHandlerBase {
	public static final class ExtendedStackTraceHandlerDelegateImpl 
		extends ExtendedStackTraceHandlerBase.ExtendedStackTraceHandlerBaseDelegateImpl{
	
  		public boolean addExtendedStackTraceConfig(ExtendedStackTraceConfig config) {
  			return false;			
  		}
  	
  		public void clearExtendedStackTraceConfigs() {		
  		}
	
  		public ExtendedStackTraceConfig getExtendedStackTraceConfig(String exceptionName) {
  			return null;
  		}
		
  		public ExtendedStackTraceConfig [] getExtendedStackTraceConfigs() {
  			return new ExtendedStackTraceConfig [] {};
  		}
	
  		public boolean removeExtendedStackTraceConfig(String exceptionName) {
			return false;
		}
	
		// ExtendedStackTrace
     	protected byte[] getRawStackTrace(Throwable throwable, int maxDepth, int maxStoredComponents,
        			int maxConfigParameters, String exceptionUuid)
    	{
      		// The result is an ExtendedStackTrace with no elements, whatever the limits passed in:
      		// only the throwable (at address 2) and its class (at address 4, without fields).
      		DiagBufWriter writer = new DiagBufWriter();
      		writer.writeNodeStart("ExtendedStackTrace");
      		// Root object address, which the Objects node below pairs with class address 4.
      		writer.writeLong(2);
      		writer.writeNodeEnd("ExtendedStackTrace");
      		writer.writeNodeStart("Classes");
      		writer.writeNodeStart("Class");
      		writer.writeLong(4);
      		writer.writeLong(0);
      		// Only the runtime class name is written, e.g. java.lang.IllegalStateException for
      		// such a throwable; a null throwable makes getClass() throw NullPointerException here.
      		writer.writeString(throwable.getClass().getName());
      		writer.writeShort((short)0);
      		writer.writeNodeEnd("Class");
      		writer.writeNodeEnd("Classes");
      		// The node is opened and closed with no entries, so the Strings section is present but
      		// empty.
      		writer.writeNodeStart("Strings");
      		writer.writeNodeEnd("Strings");
      		writer.writeNodeStart("Objects");
      		// Object entry pairing object address 2 with class address 4, which ties the root
      		// object to the single Class record above.
      		writer.writeLong(2);
      		writer.writeLong(4);
      		writer.writeNodeEnd("Objects");
      		// The bytes returned by close are the whole raw trace handed back to the caller.
      		return writer.close();
    	}
	}
 }
