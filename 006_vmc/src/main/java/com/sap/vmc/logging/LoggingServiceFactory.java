package com.sap.vmc.logging;

import com.sap.vmc.service.core.ServiceManager;

/**
 * The class factory for the logging API service. It ensures that access to the
 * logging API service returns the same logging API service object.
 */
public class LoggingServiceFactory {
    private final static String RESOURCE_BUNDLE_NAME = "com.sap.vmc.logging.Messages";
    /**
     * Static fields initialise in textual order. location and category must be declared above the
     * static block that configures them, or the block would see null.
     */
    private static final Location location = Location.getLocation("com.sap.vmc.logging.LoggingService");
    private static final Category category = Category.getCategory("/System/Server", "LoggingService");
 
    static {
    	// Both the location and the category share one resource bundle, so "factory.service.error"
    	// below is resolved from it.
    	location.setResourceBundleName(RESOURCE_BUNDLE_NAME);
    	category.setResourceBundleName(RESOURCE_BUNDLE_NAME);
    }

    private static LoggingService instance;
    
    /**
     * Returns an instance of the <code>LoggingService</code> interface.
     * 
     * @return A service interface for logging.
     */
    public synchronized static LoggingService getInstance() {
    	// The method is synchronized, so the lookup runs at most once at a time and later calls
    	// return the cached object. On failure instance stays null, so the next call tries the
    	// lookup again.
    	if (instance == null) {
            try {
                instance = (LoggingService) ServiceManager.getServiceObject("LoggingService");
            }
            catch (IllegalArgumentException exc) {
            	// The failure is logged before rethrowing, so it is recorded even if the caller
            	// swallows the RuntimeException. The original exception is kept as the cause.
            	category.logThrowable(600, location, "factory.service.error", "Cannot get access to the logging service.", exc);
            	throw new RuntimeException("Logging service cannot be accessed, maybe system is not configured correctly", exc);
            }
    	}
		return instance;
    }
}
