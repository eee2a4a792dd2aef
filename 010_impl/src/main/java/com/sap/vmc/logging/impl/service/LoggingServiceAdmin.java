/*
 * Adapts the logging singleton to the service framework's lifecycle. init, start, stop and destroy
 * forward to static LoggingService calls and record progress in a bit-valued status field.
 * configure is accepted only right after init and ORs in the configured bit, while reconfigure
 * also works once the service is started. startFull runs after start and, unless the singleton is
 * already configured, looks up the ConfigManagement service through the locator given to
 * setServiceLocator, retrieves the logging configuration and applies it, falling back to a
 * built-in default when none is found. Resource manager and locale calls are passed straight to
 * the singleton.
 */
package com.sap.vmc.logging.impl.service;

import com.sap.vmc.config.ConfigException;
import com.sap.vmc.config.ConfigManager;
import com.sap.vmc.config.Configurable;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.localization.ResourceManager;
import com.sap.vmc.localization.ResourceUser;
import com.sap.vmc.service.core.DeferredStartable;
import com.sap.vmc.service.core.Service;
import com.sap.vmc.service.core.ServiceException;
import com.sap.vmc.service.core.ServiceInfo;
import com.sap.vmc.service.core.ServiceLocator;
import com.sap.vmc.service.core.ServiceNotAvailableException;
import com.sap.vmc.service.core.ServiceUser;
import com.sap.vmc.service.core.VersionInfo;

import java.util.Locale;

/**
 * Service admin for the Logging Service.
 * 
 */
public class LoggingServiceAdmin implements Service, DeferredStartable,
        Configurable, ServiceUser, ResourceUser {

    //------------------------------------------------------- /// Constants
    /** The service name of the config management service, which the logging 
      service needs for its configuration. */
    public static final String CONFIG_MANAGEMENT_SERVICE = "ConfigManagement";

    /** The name for this application. */
    public static final String CONFIG_APP_NAME   = "vmc_runtime";

    /** The logical configuration name of this service. */
    public static final String CONFIG_LOGICAL_NAME = "logging";
    
    //------------------------------------------------- /// Members
    protected static final String SERVICE_NAME = "LoggingService";
    protected static final VersionInfo VERSION_INFO = new VersionInfo(0, 1, 0);

    /* Statemachine  */
    protected final int STATUS_NEW = 0;
    /**
     * Each state is a distinct bit, so a state can be tested with a mask; in this class only the
     * configured bit is ever combined with another state.
     */
    protected final int STATUS_INITIALIZED = 1;
    protected final int STATUS_CONFIGURED = 2;
    protected final int STATUS_STARTED = 4;
    protected final int STATUS_STOPPED = 8;
    protected final int STATUS_DESTROYED = 16;

    /**
     * Holds either a single state or, after configure, initialized plus configured (1 | 2 = 3).
     */
    protected int status = STATUS_NEW;

    /** The {@link ServiceLocator} passed by {@link #setServiceLocator} 
      *  during initialization */
    protected ServiceLocator serviceLocator;

    // ------------------------------------------------- /// Methods
    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.Service#getName()
     */
    public String getName() {
        return SERVICE_NAME;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.Service#getVersion()
     */
    public VersionInfo getVersion() {
        return VERSION_INFO;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.Service#getServiceInterface()
     */
    public Class getServiceInterface() {
        return com.sap.vmc.logging.LoggingService.class;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.Service#getServiceObject()
     */
    public Object getServiceObject() {
        // the singleton instance is handed out
        return LoggingService.getInstance();
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.Service#releaseServiceObject(java.lang.Object)
     */
    public void releaseServiceObject(Object serviceObject) {
        /* Nothing to release  */
    }

 
    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.Service#init()
     */
    public synchronized void init() throws ServiceException,
            ServiceNotAvailableException {
        // checkStatus passes when every bit of the expected value is set in status.
        checkStatus(STATUS_NEW);
        
        // call init of service
        LoggingService.init();
        // Plain assignment, so any earlier bits are replaced by the initialized state.
        status = STATUS_INITIALIZED;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.Service#start()
     */
    public synchronized void start() throws ServiceException,
            ServiceNotAvailableException {
        // The mask test accepts both 1 (initialized only) and 3 (initialized and configured), so
        // configure is optional before start.
        checkStatus(STATUS_INITIALIZED);
      
        // call start of service
        LoggingService.start();
        // Assigning 4 clears the configured bit; reconfigure still accepts this state because it
        // checks for STATUS_STARTED explicitly.
        status = STATUS_STARTED;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.DeferredStartable#startFull()
     */
    public void startFull() throws ServiceException, ServiceNotAvailableException {
        // Not synchronized, unlike the other lifecycle methods; it needs a prior start and a
        // locator from setServiceLocator.
        checkStatus(STATUS_STARTED);

        if (serviceLocator == null) {
            throw new NullPointerException("serviceLocator == null" );
        }
        
        LoggingService loggingService = LoggingService.getInstance();
        // A configuration applied earlier through configure or reconfigure makes this call return
        // without looking anything up.
        if (loggingService.isConfigured()) {
            // this must be a redundant call
            return;
        }

        // Returns null when there is no locator, the lookup fails, the config manager is
        // unavailable or retrieval throws; each of these cases ends in the default configuration.
        Configuration config = getServiceConfiguration();
        if (config == null) {
            loggingService.logPanic("LoggingService: No configuration, using default built-in configuration.",
                                    null);
            
            config = loggingService.generateDefaultConfiguration();
        }

        // A rejected configuration is only printed; status is not changed and the service keeps
        // running.
        try {
            loggingService.reconfigure(config);
        }
        catch (WrongConfigException e) {
            e.printStackTrace();
        }

    }
    
    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.Service#stop()
     */
    public synchronized void stop() throws ServiceException {
        // Only a started service can be stopped; stopping moves the status to 8.
        checkStatus(STATUS_STARTED);
        
        // call stop of service
        LoggingService.stop();
        status = STATUS_STOPPED;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.Service#destroy()
     */
    public synchronized void destroy() {
        // Only the exact started state triggers stop, so a stopped, new or merely initialized
        // service is marked destroyed directly.
        if( status == STATUS_STARTED  ) {
            try {
                stop();
            } catch (Exception ex ) {
                // not allowed to fail
                ex.printStackTrace();
            }
        }
        
        status = STATUS_DESTROYED;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.config.Configurable#configure(com.sap.vmc.config.Configuration)
     */
    public synchronized void configure(Configuration configuration)
            throws WrongConfigException {

        // Exact comparison: status 3 (already configured) is rejected as well, so configure
        // succeeds at most once per init.
        if (status != STATUS_INITIALIZED) {
            throw new WrongConfigException( 
                    "Illegal status of service '" + getName()+ "', expected " + 
                    STATUS_INITIALIZED + ", got " + status);
        }

        //We tell the singleton instance to use the new configuration

        LoggingService.getInstance().reconfigure(configuration);

        // The singleton is reconfigured before the bit is set, so if reconfigure throws, status
        // stays 1 and configure can be retried.
        status |= STATUS_CONFIGURED; // use mask to store configured
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.config.Configurable#reconfigure(java.lang.String[],com.sap.vmc.config.Configuration)
     */
    public void reconfigure(String[] changedNodes,
            Configuration configuration) throws WrongConfigException {
        // Either both bits are needed, so status must be 3, or the service must be started (4).
        if (status != STATUS_STARTED
                && ((status & STATUS_INITIALIZED) == 0 || (status & STATUS_CONFIGURED) == 0)) {
            throw new WrongConfigException( 
                    "Illegal status of service '" + getName()+ "', expected " 
                    + STATUS_INITIALIZED + STATUS_CONFIGURED + 
                    ", got " + status);
        }

        // Unlike configure, this does not touch status and ignores which nodes changed, always
        // applying the whole configuration.
        LoggingService.getInstance().reconfigure(configuration);
    }

    
    /* (non-Javadoc)
     * @see com.sap.vmc.localization.ResourceUser#setResourceManager(com.sap.vmc.localization.ResourceManager)
     */
    public void setResourceManager(ResourceManager resourceManager) {
        // The admin keeps no resource or locale state of its own; these three methods read and
        // write the singleton.
        LoggingService.getInstance().setServiceResourceManager(resourceManager);
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.localization.ResourceUser#setLocale(java.util.Locale)
     */
    public void setLocale(Locale locale) {
        LoggingService.getInstance().setLocale(locale);
    }

    public Locale getLocale() {
        return LoggingService.getInstance().getLocale();
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.service.core.ServiceUser#setServiceLocator(com.sap.vmc.service.core.ServiceLocator)
     */
    public void setServiceLocator(ServiceLocator locator) {
        // Must be called before startFull, which otherwise throws a NullPointerException.
        serviceLocator = locator;
    }

    // ------------------------------------------------- /// Helper 

    private void checkStatus(int expectedStatus) throws IllegalStateException {
        // Example: status 3 with expected 1 gives 3 & 1 = 1 and passes; status 8 with expected 4
        // gives 0 and throws.
        if ((status & expectedStatus) != expectedStatus) {
            throw new IllegalStateException(
                    "Illegal status of service '" + getName()
                            + "', expected (bit vector) " + expectedStatus
                            + ", got " + status);
        }
    }

    private Configuration getServiceConfiguration() {
        
        if (serviceLocator == null) {
            System.err.println("Error looking up service: no service locator set!");
            return null;
        }

        // The framework returns a ServiceInfo descriptor; connect below turns it into the actual
        // service.
        ServiceInfo configManInfo = 
                serviceLocator.lookup(CONFIG_MANAGEMENT_SERVICE);
        // Check if lookup was successful
        if (configManInfo == null) {  
            System.err.println("Error: lookup for service " + 
                    CONFIG_MANAGEMENT_SERVICE + " failed, got null");
            return null;
        }
        // Check the interface for ConfigManager; a mismatch is only reported
        Class theInterface = configManInfo.getServiceInterface();
        // True when theInterface is ConfigManager itself or one of its supertypes.
        if (!theInterface.isAssignableFrom(ConfigManager.class)) {
            System.err.println("Error: Got wrong interface from service framework.");
            System.err.println("       requested: ConfigManager");
            System.err.println("       got: " + theInterface.getName());
        }
        Service configManService = serviceLocator.connect(configManInfo);
        ConfigManager configManager = (ConfigManager) 
                configManService.getServiceObject();
       Configuration conf = null;
       
       if (configManager.isAvailable()) {
            try {
                // The literals equal CONFIG_APP_NAME and CONFIG_LOGICAL_NAME.
                conf = configManager.retrieveConfig("vmc_runtime", "logging");
            } catch (ConfigException e) {
                System.err.println("Unable to get configuration for logging "
                        + "service.");
                e.printStackTrace();
            }
        } else {
            System.err.println("LoggingService: ConfigManager is not available.");
        }
        
        // The service object is handed back first, then the connection obtained from the locator
        // is released; both happen whether or not retrieval succeeded.
        configManService.releaseServiceObject(configManager);
        serviceLocator.release(configManService);

       return conf;
    }


}
