package com.sap.vmc.core.impl.generic.monitor.stacktrace;

import com.sap.vmc.core.impl.common.monitor.stacktrace.ExtendedStackTraceHandlerBase;
import com.sap.vmc.core.monitor.stacktrace.ExtendedStackTraceConfig;
import com.sap.vmc.util.diag.DiagBufWriter;

/**
 * Handler that keeps no extended stack trace configuration: adds and removes report false, lookups
 * return null or an empty array.
 */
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
      		// The result is an ExtendedStackTrace node with no content, whatever the throwable or
      		// the limits passed in.
      		DiagBufWriter writer = new DiagBufWriter();
      		writer.writeNodeStart("ExtendedStackTrace");
      		writer.writeNodeEnd("ExtendedStackTrace");
      		return writer.close();
    	}
	}
 }
