package com.sap.vmc.logging.impl.service;

import com.sap.vmc.config.ConfigNode;
import com.sap.vmc.config.Configuration;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.config.impl.ConfigNodeImpl;
import com.sap.vmc.config.impl.ConfigurationImpl;
import com.sap.vmc.internationalization.unified.UnifiedResourceManager;
import com.sap.vmc.internationalization.unified.UnifiedResourceManagerFactory;
import com.sap.vmc.krn.session.SapSession;
import com.sap.vmc.krn.usrinfo.Usr;
import com.sap.vmc.krn.usrinfo.UsrInfo;
import com.sap.vmc.krn.wpinfo.Wp;
import com.sap.vmc.krn.wpinfo.WpInfo;
import com.sap.vmc.localization.MessageResource;
import com.sap.vmc.localization.ResourceException;
import com.sap.vmc.localization.ResourceManager;
import com.sap.vmc.localization.ResourceManagerFactory;
import com.sap.vmc.logging.Args;
import com.sap.vmc.logging.LogReader;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.config.FormatterConfiguration;
import com.sap.vmc.logging.impl.config.LogicalLogConfiguration;
import com.sap.vmc.logging.impl.config.ServiceConfiguration;
import com.sap.vmc.logging.impl.config.SharedRuntimeConfiguration;
import com.sap.vmc.logging.impl.logical.LogMessage;
import com.sap.vmc.logging.impl.physical.PhysicalLog;
import com.sap.vmc.logging.impl.pluggable.logical.LogicalLogReader;
import com.sap.vmc.util.collection.SoftDataHashMap;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide logging service. One instance is created when the class is loaded, and everything
 * else reaches it through getInstance(). Besides holding the configuration, it hands out reusable
 * LogMessage containers, caches resource managers per package, and gives internal messages to the
 * ErrorHandler.
 */
public class LoggingService implements ResourceKeys, com.sap.vmc.logging.LoggingService {

    /** Name for the node containing a list of all LogicalLog configurations */
    public static final String CONFIG_NODE_LOGICAL_LOGS = "LogicalLogs";

    /** Name for the node containing a list of all PhysicalLog configurations */
    public static final String CONFIG_NODE_PHYSICAL_LOGS = "PhysicalLogs";

    /** Name for the node containing a list of all LogWriter configurations */
    public static final String CONFIG_NODE_WRITER = "Writer";

    /** Name for the node containing a list of all LogFormatter configurations */
    public static final String CONFIG_NODE_FORMATTER = "Formatter";

    /** Name for the node containing a list of all LogFilter configurations */
    public static final String CONFIG_NODE_FILTER = "Filter";

    /** Name for the node containing a list of all LogArchiver configurations */
    public static final String CONFIG_NODE_ARCHIVER = "Archiver";

    /** Name for the node containing the name of the logical log */
    public static final String CONFIG_ATTR_NAME = "Name";

    /** Name for the node containing the names of all physical logs of a logical log */
    public static final String CONFIG_ATTR_PHYSICAL_LOGS = "PhysicalLogs";

    /** Name for the node containing the names of all filters of a physical log */
    public static final String CONFIG_ATTR_FILTER = "Filter";

    /** Name for the node containing the name of the writer of a physical log */
    public static final String CONFIG_ATTR_WRITER = "Writer";

    /** Name for the node containing the name of the formatter of a LogWriter */
    public static final String CONFIG_ATTR_FORMATTER = "Formatter";

    /** Name for the node containing the name of the destination of a LogWriter */
    public static final String CONFIG_ATTR_DESTINATION = "Destination";

    /** Name for the node containing the name of the encoding of a LogWriter */
    public static final String CONFIG_ATTR_ENCODING = "Encoding";

    /** Name for the node containing a boolean whether to generate an index file or not */
    public static final String CONFIG_ATTR_INDEXING = "Indexing";

    /** Name for the node containing the maximum number of bytes per log file of a LogWriter */
    public static final String CONFIG_ATTR_MAXSIZE = "MaxSize";

    /** Name for the node containing a boolean whether to append to an existing file or not */
    public static final String CONFIG_ATTR_APPEND_TO_OLD = "Append";

    /** Name for the node containing the name of a LogArchiver instance */
    public static final String CONFIG_ATTR_ARCHIVER = "Archiver";

    /** Name for the node containing the configuration of a LogArchiver instance */
    public static final String CONFIG_ATTR_CONFIGURATION = "Configuration";

    /**
     * Name for the node containing the fully qualified classname of a service instance (PhysicalLogWriter,
     * LogFormatter...)
     */
    public static final String CONFIG_ATTR_CLASSNAME = "Classname";

    /** Name for the node containing the separator to use between several lines in case of multiline messages */
    public static final String CONFIG_ATTR_LINE_SEP = "LineSeparator";

    /**
     * Name for the node containing the separator to use between several lines in case of wrapped lines (no multiline
     * messages)
     */
    public static final String CONFIG_ATTR_LINE_WRAP_SEP = "LineWrapSeparator";

    /** Name for the node containing the maximum length of a line after line wrapping */
    public static final String CONFIG_ATTR_LINE_WRAP_LNGTH = "LineWrapLength";

    /** Name for the node containing the initial severity of a logical log */
    public static final String CONFIG_ATTR_INITIAL_SEVERITY = "InitialSeverity";

    /** Name for the node containing the flush mode of a physical log */
    public static final String CONFIG_ATTR_FLUSH_MODE = "FlushMode";

    /** Name for the node containing a boolean whether to use the Kernel Trace Severity */
    public static final String CONFIG_ATTR_USE_KRN_TRC_SEVERITY = "UseKernelTraceSeverity";

    /** Name for the node containing a severity as basis e.g. for a SeverityFilter */
    public static final String CONFIG_ATTR_SEVERITY = "Severity";

    /** Name of the root node for the configuration of the logging service */
    private final String CONFIGURATION_ROOT_PATH = "LoggingService";

    /** Default maximum size of log files (set to 2^24 Bytes = 16MB) */
    private final Long DEFAULT_MAXIMUM_LOGSIZE = new Long(1024 * 1024 * 16);

    /** Default setting for indexing mode to turn it off by default */
    private final Boolean DEFAULT_INDEXING_ATTR = Boolean.FALSE;

    /** Session ID to be used when no session ID can be collected */
    private static final String NULL_SESSION_ID = " ";

    /** Singleton instance for the LoggingService */
    private static LoggingService singleton;

    /** Factory to retrieve the resources (Bundles, Properties) for i18n */
    private ResourceManagerFactory resourceManagerFactory;

    /** Resource Accessor to retrieve the internal Bundle for i18n of the LoggingService */
    private ResourceManager resourceManager;

    /** Resource containing the internal messages used by the LoggingService */
    private MessageResource serviceMessageResource;

    /** Preferred Locale for translating the messages */
    private Locale locale;

    /** Messages Resources for the requested Package-specific locales */
    private Map messageResourceBuffer;

    /** Object with which this service is configured */
    private ServiceConfiguration serviceConfiguration;

    /** Flag whether the LoggingService has already been configured properly */
    private boolean isConfigured = false;

    /**
     * Flag whether the current configuration of the LoggingService is a initial configuration due to missing configuration
     * and needs to be reconfigured
     */
    private boolean isInitialConfiguration = true;

    /** Buffer to store reusable LogMessage instances */
    private LogMessage logMessageChain = null;

    /** Error handler for internal logging */
    private ErrorHandler errorHandler;

    static {
        // The order matters here. init() builds the singleton and runs initialSetup() while the
        // class is still loading. No caller can get an instance before a first configuration
        // exists, either shared or the minimal one.
        init();
        start();
    }

    /**
	 * Creates a new instance of the LoggingService - only available intern to initialize the
	 * singleton instance.
     */
    private LoggingService() {
        this.logMessageChain = null;
        // ENGLISH is a static field, so this is the same as Locale.ENGLISH and does not read the
        // null instance field. The service messages start out in English until setLocale() changes
        // it.
        this.locale = this.locale.ENGLISH;
        // Cache of UnifiedResourceManager by package name. It is a soft-reference map, so an entry
        // can disappear under memory pressure. It is then fetched again from the factory on the
        // next request.
        this.messageResourceBuffer = new SoftDataHashMap();
        // The ErrorHandler gets this instance before initialSetup() runs. Errors reported during
        // setup can therefore be buffered until signalSimpleLoggingAvailable() is called.
        this.errorHandler = new ErrorHandler(this);
    }

    /**
     * Gets the reference to the LoggingService.
     *
     * @return the reference of the LoggingService singleton instance
     */
    public static LoggingService getInstance() {
        // Returns null after stop() and before the next init(). Callers that can run during
        // shutdown must expect null.
        return singleton;
    }

    /**
     * Returns the ServiceConfiguration of the LoggingService.
     *
     * @return the ServiceConfiguration of the LoggingService, <code>null</code> if not yet available
     */
    public ServiceConfiguration getServiceConfiguration() {
        // <code>null</code> will be returned when the ServiceConfiguration is not available yet
        return serviceConfiguration;
    }

    /**
     * Sets the preferred ResourceManager for the logging service.
     *
     * @param   resourceManager     the ResourceManager for the desired resource bundles
     */
    public void setServiceResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;

        // Try to get the preferred messageResource with the internal messages
        try {
            // A ResourceException is only printed and does not propagate. serviceMessageResource
            // then keeps its previous value, which may be null, and getServiceResource() returns
            // null for every key.
            serviceMessageResource = resourceManager.getMessageResource(locale, true);
        } catch (ResourceException ex) {
            // Log the failure to retrieve the i18n Bundle
            ex.printStackTrace();
        }
    }

    /**
     * Returns the current ResourceManager of the logging service instance.
     *
     * @return  the current ResourceManager for the service messages
     */
    public ResourceManager getServiceResourceManager() {
        return resourceManager;
    }

    /**
     * Gets the ResourceManager for the given package name (e.g. "com.sap.vmc.core"). Managers are cached per
     * package name.
     *
     * @param   packageName         name of the desired package to retrieve the ResourceManager
     * @return  the ResourceManager associated with the passed package name
     */
    public UnifiedResourceManager getNamedResourceManager(String packageName) {
        // Look up first and create on a miss. The check and the put are not atomic, so two threads
        // with the same package name can both ask the factory, and the last put wins.
        UnifiedResourceManager mr = (UnifiedResourceManager) messageResourceBuffer.get(packageName);
        if (mr == null) {
            // The single-argument factory call is used here. A cached manager is returned as it
            // is, whatever kind of manager an earlier call stored.
            mr = UnifiedResourceManagerFactory.get(packageName);
            messageResourceBuffer.put(packageName, mr);
        }
        return mr;
    }

    /**
     * Gets the ResourceManager for the given package name (e.g. "com.sap.vmc.core"). Unified RM can be restricted
     * to only get the ResourceBundles rather than all resources. Managers are cached per package name.
     *
     * @param   packageName         name of the desired package to retrieve the ResourceManager
     * @param   onlyResourceBundle  indicates whether the returned RM should only contain ResourceBundles
     * @return  the ResourceManager associated with the passed package name
     */
    public UnifiedResourceManager getNamedResourceManager(String packageName, boolean onlyResourceBundle) {
        // The cache key is only the package name, not onlyResourceBundle. The first call for a
        // package fixes which kind of manager is cached, and later calls get that manager whatever
        // flag they pass.
        UnifiedResourceManager mr = (UnifiedResourceManager) messageResourceBuffer.get(packageName);
        if (mr == null) {
            mr = UnifiedResourceManagerFactory.get(packageName, onlyResourceBundle);
            messageResourceBuffer.put(packageName, mr);
        }
        return mr;
    }

    /**
     * Sets the locale to be used for translation to the passed locale. If the same locale is requested as defined
     * before, the call is ignored and the current state holds.
     *
     * @param   locale  the desired locale for the log messages
     */
    public void setLocale(Locale locale) {
        // This is a reference comparison, not equals(). An equal but distinct Locale object still
        // counts as a change and reloads the message resource.
        if (locale != this.locale) {
            this.locale = locale;

            // Try to get the preferred messageResource with the internal messages
            try {
                // This overload has no boolean flag, unlike setServiceResourceManager(). It relies
                // on resourceManager being set already, which initialSetup() does at startup.
                serviceMessageResource = resourceManager.getMessageResource(locale);
            } catch (ResourceException ex) {
                // Log the failure to retrieve the i18n Bundle
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the active locale for the logging messages.
     *
     * @return  the currently applied locale for internal logging messages
     */
    public Locale getLocale() {
        return locale;
    }

    /**
     * Gets the passed resource string. Used to get the i18n strings.
     *
     * @param   resource        the resource key of the desired resource
     * @return  the resource for the passed key
     */
    public String getServiceResource(String resource) {
        // Returns null while no message resource is loaded, for example before initialSetup() has
        // set the resource manager or after a failed load.
        if (serviceMessageResource != null) {
            return serviceMessageResource.getMessage(resource);
        } else {
            return null;
        }
    }

    /**
     * Gets the passed resource string. Used to get the i18n strings.
     *
     * @param   resource        the resource key of the desired resource
     * @return  the resource for the passed key, <code>null</code> if the key is not a String
     */
    public String getServiceResource(Object resource) {
        // Keys that are not Strings give null instead of an exception. A null key passes the cast
        // and goes on to the String overload.
        try {
            return getServiceResource((String) resource);
        } catch (ClassCastException ex) {
            // Failed to cast the Object to a String
            return null;
        }
    }

    /**
     * Configures the LoggingService. This method can only be invoked once; a further call throws an
     * IllegalStateException.
     *
     * @param configuration     the new configuration
     * @throws WrongConfigException thrown if the new configuration information is wrong values
     */
    public void configure(Configuration configuration) throws WrongConfigException {
        // Only the first call may configure. isConfigured is set only after
        // serviceConfiguration.configure() returns. If that call throws WrongConfigException, the
        // flag stays false and configure() may be called again.
        if (isConfigured)
            throw new IllegalStateException("LoggingService is already configured!");

        // Check for the existence of the serviceConfiguration
        if (serviceConfiguration == null)
            serviceConfiguration = new ServiceConfiguration();

        // Configure the logging service with the given configuration and store the node as the root configuration
        // Indicate an initial configuration by passing false
        serviceConfiguration.configure(configuration, CONFIGURATION_ROOT_PATH, false);
        // Still counts as an initial configuration. isConfigured() stays false until reconfigure()
        // or a shared configuration clears isInitialConfiguration.
        isConfigured = true;
    }

    /**
     * Reconfigures the already configured LoggingService with the given configuration.
     *
     * @param configuration     the new configuration
     * @throws WrongConfigException thrown if the new configuration information is wrong values
     */
    void reconfigure(Configuration configuration) throws WrongConfigException {
        // Requires an earlier configure(), or startup on an existing shared configuration. This is
        // the only path that turns a minimal boot configuration into a proper one.
        if (!isConfigured)
            throw new IllegalStateException("LoggingService is not configured yet!");

        // Check for the availability of the ServiceConfiguration
        if (serviceConfiguration == null)
            throw new NullPointerException("serviceConfiguration");

        // Configure the logging service with the given configuration and store the node as the root configuration
        // Indicate a reconfiguration by passing true
        serviceConfiguration.configure(configuration, CONFIGURATION_ROOT_PATH, true);
        // Cleared only after a successful reconfigure. On a WrongConfigException the service keeps
        // reporting the earlier state.
        isInitialConfiguration = false;
    }


    /**
     * Generates a ready to use LogMessage container. For efficiency reason this instance shall only be used to write a
     * single log message!
     * @return  the generated and empty LogMessage to write a new log entry
     */
    public synchronized LogMessage generateLogMessageContainer() {
        // Containers are pooled as a LIFO stack, linked through chainedMessage and guarded by this
        // monitor. The pool only grows with the number of containers returned at the same time.
        LogMessage lm;
        if (logMessageChain == null) {
            // An empty stack does only occur when the chain is exhausted therefore generate a new instance
            lm = new LogMessage(this);
        } else {
            // Remove the top item of the stack of paused messages
            lm = logMessageChain;
            // Pop: the next pooled container becomes the new head.
            logMessageChain = logMessageChain.chainedMessage;
			// Unlink the popped container so that it does not keep the rest of the pool reachable.
			// It also keeps the chain from being corrupted when the container is pushed back
			// later.
			lm.chainedMessage = null;
        }

        // Set mandatory attributes
        lm.captureTimestamp();
        // Per-call context is filled in on every hand-out, whether the container is new or reused.
        // Values from an earlier use never carry over.
        lm.setThreadName(Thread.currentThread().getName());
        // Never null. A missing session key becomes a single space; see getSessionID().
        lm.setSessionID(getSessionID());

        // Collect the user information
        UsrInfo userInfo = Usr.getMyUsrInfo(new UsrInfo());
        // The user name and client ID are copied from the UsrInfo that Usr.getMyUsrInfo returns.
        lm.setUserName(userInfo.name);
        lm.setClientID(userInfo.client);

        // Collect the WP and VM Id information
        WpInfo wpInfo = Wp.getWpInfo(Wp.getWpId(), false);
        // Without work process info, the WP and VM id fields are left as clear() reset them, or as
        // a new instance holds them.
        if (wpInfo != null)
            lm.setWpAndVmId(wpInfo.wp, wpInfo.vmIndex);

        // The caller owns the container until it passes it to returnLogMessageContainer(). It
        // should write exactly one message with it.
        return lm;
    }

    /**
     * Returns the used LogMessage instance for reuse for further log messages to be logged.
     * @param   lmContainer      the LogMessage instance to be cached for reuse (the top level instance!)
     */
    public void returnLogMessageContainer(LogMessage lmContainer) {
        // Clear the content of the LogMessage to be used for the next incoming log call
        lmContainer.clear();

        // clear() runs outside the lock because the container is not yet visible to other threads.
        // Only the push itself needs the monitor. A container must be returned only once and not
        // used afterwards. Pushing the same instance twice would make the chain point to itself.
        synchronized (this) {
            // Add the object as the first element of the chain
            lmContainer.chainedMessage = logMessageChain;
			// Push: the returned container becomes the head that the next
			// generateLogMessageContainer() hands out.
			logMessageChain = lmContainer;
        }
    }

    /**
     * Logs a i18n messages with the passed severity. The Arguments (parameter object)
     * is used to replace the required place holders in the resource message passed by
     * its messageKey. An optional throwable can be passed to be logged in conjunction with the message.
     *
     * @param   severity    the severity level
     * @param   messageKey  the message key to retrieve the string from the resource bundle
     * @param   arguments   the arguments(s) to be used for the place holders found in resource string
     * @param   throwable   the optional throwable is required when it shall be logged together with the message
     */
    public synchronized void log(int severity, Object messageKey, Args arguments, Throwable throwable) {
        // Delegate the call to the errorHandler instance
        errorHandler.log(severity, messageKey, arguments, throwable);
    }

    /**
    * Logs a panic message together with the given throwable.
    *
    * @param message    the message to log
    * @param throwable  the throwable to log together with the message
    */
   public synchronized void logPanic(String message, Throwable throwable) {
       // Delegate the call to the errorHandler instance
       errorHandler.logPanic(message, throwable);
   }

   /**
    * Flushes all log writers of the local configuration.
    */
   public void flushAll() {
       // Depends on serviceConfiguration being set, which initialSetup() does on both of its
       // paths.
       serviceConfiguration.getLocalConfiguration().flushAll();
   }


   /**
	* Gets the names of all configured logical logs.
    * @return the names of the available logical logs.
	*/
   public String[] getLogicalLogNames() {
       // Names keep the order of the shared logical log configurations. An empty configuration
       // gives an empty array, not null.
       LogicalLogConfiguration[] logConfigs = serviceConfiguration.getSharedConfiguration().
               getLogicalLogConfigurations();
       String[] names = new String[logConfigs.length];
       for (int i = 0; i < logConfigs.length; i++) {
           names[i] = logConfigs[i].getName();
       }
       return names;
	}

   /**
	* Gets the names of all logical logs whose physical logs have a reader configuration.
    * @return the names of the readable logical logs.
	*/
   public String[] getReadableLogNames() {
       // A logical log is readable if at least one of its physical logs writes to a writer that
       // has a reader configuration.
       LogicalLogConfiguration[] logConfigs = serviceConfiguration.getSharedConfiguration().
               getLogicalLogConfigurations();
       // Each logical log is added at most once, because the inner loop stops at the first
       // physical log that has a reader.
       ArrayList names = new ArrayList();
       //检查所有的配置的来源数据
       for (int i = 0; i < logConfigs.length; i++) {
           // 取得所有的physical log
           PhysicalLog[] physLogs = logConfigs[i].getPhysicalLogs();
           // Ends the search over physical logs once a reader is found, so no name is added twice.
           boolean foundReader = false;
           // 检查所有的physical log
           for (int pl = 0; pl < physLogs.length && !foundReader; pl++) {
               // 取得第几个writer对应此physical log
               int index = physLogs[pl].getWriterIndex();
               // 查看是否有log reader对应同一log file
               Set readerCfgs = serviceConfiguration.getReaderConfigs(index);
               //如果有对应此logical log的log reader则把此logical log的名字加入到返回的字符串里面
               if (readerCfgs.size() > 0) {
                   foundReader = true;
                   names.add(logConfigs[i].getName());
               }
           }
       }
       // Sized array copy, so the result is an exact-length String[], and empty when no log is
       // readable.
       String[] result = new String[names.size()];
       result = (String[]) names.toArray(result);
       return result;
	}

   /**
	* Gets a LogReader that can be used to retrieve messages from different
	* logs.
    * @param logicalLogNames the names of the logs, which shall be used
    * to read messages. Names without a configuration are skipped; if none
    * of them is configured, <code>null</code> is returned.
    * @return the LogReader object that can be used to read messages from a
    * given set of logical logs.
	*/
   public LogReader getLogReader(String[] logicalLogNames) {
       // Stays null when no name matches a configured logical log, and also when the array is
       // empty.
       LogicalLogReader result = null;
       // Look for the selected logical logs and create the reader object
       // for the physical ones.
       for (int i = 0; i < logicalLogNames.length; i++) {
           // Unknown names give null here and are skipped without an error.
           LogicalLogConfiguration theLogConf = serviceConfiguration.getSharedConfiguration().
                                                        getLogicalLogConfiguration(logicalLogNames[i]);
           if (theLogConf != null) {
               // Every physical log of every matching logical log adds its writer index to the
               // reader. A writer shared by two names is added once per name.
               PhysicalLog[] physLogs = theLogConf.getPhysicalLogs();
               for (int pl = 0; pl < physLogs.length; pl++) {
                   // 取得第几个writer对应此physical log
                   int index = physLogs[pl].getWriterIndex();
                   // The first index creates the reader and every later index is added to it.
                   // Example: logs A(writers 0,1) and B(writer 2) give new LogicalLogReader(0),
                   // then add 1 and 2.
                   if (result == null) {
                       result = new LogicalLogReader(index);
                   } else {
                       result.addPhysicalLog(index);
                   }
               }
           }
       }
       // May be null, as the Javadoc states.
       return result;
	}

   /**
	* Gets the names of all logical logs that are used in the system.
    * @return the names of the used logical logs.
	*/
   public String[] getUsedLogNames() {
       // Get the active configuration
       SharedRuntimeConfiguration sharedRtmConf = serviceConfiguration.getSharedRuntimeConfiguration();
       // Return the corresponding names
       return sharedRtmConf.getUsedLogsNames();
   }

    /**
     * Initializes the logging service. When a shared configuration exists, the local configuration is updated
     * from it; otherwise the logging service is configured with a minimal initial configuration.
     */
    private void initialSetup() {
        // Two startup paths. With an existing shared configuration, only the local process view is
        // brought up to date, and the service counts as fully configured. Otherwise a minimal boot
        // configuration is installed and marked as initial.
        if (ServiceConfiguration.isSharedConfigExisting() == true) {
            // The shared configuration is already existing, so it is only necessary to update
            // the local process configuration.

            // Check for the existence of the serviceConfiguration
            if (serviceConfiguration == null)
                serviceConfiguration = new ServiceConfiguration();
            // The update is skipped when the local configuration already matches the shared one.
            if (serviceConfiguration.isSharedAndLocalConfigurationUptodate() == false) {
                serviceConfiguration.updateConfiguration();
            }
            // Both flags are set directly without calling configure(). A later configure() would
            // then throw IllegalStateException, so changes must go through reconfigure().
            isConfigured = true;
            isInitialConfiguration = false;
        } else {
            // Create the minimal initial configuration and start with it
            try {
                // Runs before the resource manager is set further down. getServiceResource()
                // therefore still finds no message resource if this configuration fails.
                this.configure(generateInitialConfiguration());
                // Mark the current configuration as an initial configuration
                isInitialConfiguration = true;
            } catch (WrongConfigException ex) {
                // PANIC: Failed to configure the LoggingService with the minimal initial configuration
                logPanic(getServiceResource("LS01"), ex);
                // Printed as well as passed to logPanic. At this point internal logging may not
                // yet be able to show the message.
                ex.printStackTrace();
            }
        }

        // Get the preferred messageResource with the default internal messages
        setServiceResourceManager(ResourceManagerFactory.getManager(
                "com.sap.vmc.logging.impl.ResourceBundle"));

        // Signal the error handler that simple logging is possible to report all buffered error messages
        errorHandler.signalSimpleLoggingAvailable();
    }

    /**
     * Returns whether a proper configuration for the LoggingService is available.
     *
     * @return  <code>true<code/> when a proper configuration has been set, <code>false<code/> otherwise
     */
    protected boolean isConfigured() {
        // True only for a non-initial configuration. The minimal boot configuration reports false,
        // so callers can tell that a real configuration still has to be applied.
        return isConfigured == true && isInitialConfiguration == false;
    }

    /**
     * Generates a minimal configuration for the logging service to bootload simple logging.
     * This configuration will contain
     * <UL>
     *  <LI>empty filter and archiver nodes</LI>
     *  <LI>a formatter for developer traces, DevTraceFormatter</LI>
     *  <LI>a writer for developer traces, DevTraceWriter</LI>
     *  <LI>a physical log for the developer traces, DevTrace</LI>
     *  <LI>two logical logs for the root log location and category, RootLocation and RootCategory</LI>
     * </UL>
     *
     * @return  the minimal configuration for bootstraping the logging service
     */
    private Configuration generateInitialConfiguration() {
        // Node data uses numeric type codes, matching the cases in dumpConfiguration(): 1 is a
        // String, 2 a String array, 7 a Boolean and 8 a Long.
        ConfigNodeImpl root, node, attr;
        root = new ConfigNodeImpl("LoggingService");
        // The Filter and Archiver sections are present but empty. Nothing in this configuration
        // refers to a filter or an archiver.
        root.addChild(new ConfigNodeImpl("Filter"));
        root.addChild(new ConfigNodeImpl("Archiver"));

        // Create the formatter for the DevTrace
        node = new ConfigNodeImpl("Formatter");
        root.addChild(node);
        // Names of children under Formatter, Writer and PhysicalLogs are the references other
        // nodes use. "DevTraceFormatter" here must match the Formatter attribute of the writer
        // below.
        ConfigNodeImpl formatter = new ConfigNodeImpl("DevTraceFormatter");
        node.addChild(formatter);

        // Set the line separator for the DevTrace
        attr = new ConfigNodeImpl("LineSeparator");
        formatter.addChild(attr);
        attr.setData(1, FormatterConfiguration.DEFAULT_LINE_SEPARATOR);

        // Set the classname of the Formatter
        attr = new ConfigNodeImpl("Classname");
        formatter.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.DevTraceFormatter");

        // Create the writer for the DevTrace
        node = new ConfigNodeImpl("Writer");
        root.addChild(node);
        ConfigNodeImpl writer = new ConfigNodeImpl("DevTraceWriter");
        node.addChild(writer);

        // Set the used formatter for the DevTrace
        attr = new ConfigNodeImpl("Formatter");
        writer.addChild(attr);
        attr.setData(1, "DevTraceFormatter");

        // Set the destination of the DevTrace
        attr = new ConfigNodeImpl("Destination");
        writer.addChild(attr);
        // The empty destination is kept as it stands; DevTraceWriter decides what it means.
        attr.setData(1, "");
        // Set the encoding of the DevTrace to Cp1252
        attr = new ConfigNodeImpl("Encoding");
        writer.addChild(attr);
        attr.setData(1, "Cp1252");

        // Set the classname of the Writer
        attr = new ConfigNodeImpl("Classname");
        writer.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.DevTraceWriter");

        // Create the physical log for the DevTrace
        node = new ConfigNodeImpl("PhysicalLogs");
        root.addChild(node);
        ConfigNodeImpl physLog = new ConfigNodeImpl("DevTrace");
        node.addChild(physLog);

        // No filters for this physical log
        ConfigNodeImpl physFilter = new ConfigNodeImpl("Filter");
        physLog.addChild(physFilter);
        // An empty String array, not a missing node. The physical log is configured with zero
        // filters.
        physFilter.setData(2, new String[0]);

        // This node holds the Writer reference; it only reuses the physFilter variable. Its value
        // must name a child of the Writer section.
        physFilter = new ConfigNodeImpl("Writer");
        physLog.addChild(physFilter);
        physFilter.setData(1, "DevTraceWriter");

        // Create the logical logs for the root category and root location
        node = new ConfigNodeImpl("LogicalLogs");
        root.addChild(node);
        ConfigNodeImpl logLog = new ConfigNodeImpl("RootLocation");
        node.addChild(logLog);

        // Set the name for the root location
        attr = new ConfigNodeImpl("Name");
        logLog.addChild(attr);
        // The root location has the empty name, while the root category further down uses "/".
        // These two names tell the two root logical logs apart.
        attr.setData(1, "");

        // Store the name of the corresponding physical logs for root logs
        attr = new ConfigNodeImpl("PhysicalLogs");
        logLog.addChild(attr);
        // Both root logical logs write only to the DevTrace physical log defined above.
        attr.setData(2, new String[] { "DevTrace" });

        // Set the usage of the kernel trace level for the local trace
        attr = new ConfigNodeImpl("UseKernelTraceSeverity");
        logLog.addChild(attr);
        // Type 7, a Boolean, as the attribute expects.
        attr.setData(7, Boolean.TRUE);

        logLog = new ConfigNodeImpl("RootCategory");
        node.addChild(logLog);

        // Set the name for the root category
        attr = new ConfigNodeImpl("Name");
        logLog.addChild(attr);
        attr.setData(1, "/");

        // Store the name of the corresponding physical logs for root logs
        attr = new ConfigNodeImpl("PhysicalLogs");
        logLog.addChild(attr);
        attr.setData(2, new String[] { "DevTrace" });

        // Set the usage of the kernel trace level for the local trace
        attr = new ConfigNodeImpl("UseKernelTraceSeverity");
        logLog.addChild(attr);
        attr.setData(7, Boolean.TRUE);

        return new ConfigurationImpl(root);
    }


    /**
     * Returns the default configuration of the logging service.
     *
     * @return  the default configuration of the logging service
     */
    Configuration generateDefaultConfiguration() {
        // Full default configuration. It is not applied by this class and is returned for a caller
        // to pass to configure() or reconfigure(). Cross references must stay consistent: filter,
        // archiver, formatter, writer and physical log names used as values must exist as children
        // of their sections.
        ConfigNodeImpl root, node, attr;

        // Create all nodes that are directly located below the root node
        root = new ConfigNodeImpl("LoggingService");
        // Create a severity filter configuration
        node = new ConfigNodeImpl("Filter");
        root.addChild(node);
        // Referenced by name from the DevTraceFiltered physical log.
        ConfigNodeImpl filter = new ConfigNodeImpl("SeverityErrorFilter");
        node.addChild(filter);

        // Set the classname of the Filter
        attr = new ConfigNodeImpl("Classname");
        filter.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.logical.SeverityFilter");

        // Set the severity level for the filter
        attr = new ConfigNodeImpl("Severity");
        filter.addChild(attr);
        // Only messages of severity Error pass through this filter.
        attr.setData(1, "Error");

        // Create a archiver configuration
        node = new ConfigNodeImpl("Archiver");
        root.addChild(node);
        // Used by TraceWriter and LogWriter through their Archiver attribute.
        ConfigNodeImpl archiver = new ConfigNodeImpl("KeepNArchiver");
        node.addChild(archiver);

        // Set the classname of the Archiver
        attr = new ConfigNodeImpl("Classname");
        archiver.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.KeepNArchiver");

        // Set the destination path
        attr = new ConfigNodeImpl("Destination");
        archiver.addChild(attr);
        attr.setData(1, "logs");

        // Set the configuration of keeping three files
        attr = new ConfigNodeImpl("Configuration");
        archiver.addChild(attr);
        // Archiver setting in key=value form, read by KeepNArchiver, meaning three files are kept.
        attr.setData(1, "n=3");

        // Create all formatter configuration
        node = new ConfigNodeImpl("Formatter");
        root.addChild(node);
        // Create the formatter for DevTrace files and configure it
        ConfigNodeImpl formatter = new ConfigNodeImpl("DevTraceFormatter");
        node.addChild(formatter);

        // Set the line separator for the DevTrace
        attr = new ConfigNodeImpl("LineSeparator");
        formatter.addChild(attr);
        attr.setData(1, FormatterConfiguration.DEFAULT_LINE_SEPARATOR);

        // Set the classname of the Formatter
        attr = new ConfigNodeImpl("Classname");
        formatter.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.DevTraceFormatter");

        // Create the formatter for Trace files and configure it
        formatter = new ConfigNodeImpl("TraceFormatter");
        node.addChild(formatter);

        // Set the line separator for the Trace
        attr = new ConfigNodeImpl("LineSeparator");
        formatter.addChild(attr);
        attr.setData(1, FormatterConfiguration.DEFAULT_LINE_SEPARATOR);

        // Set the classname of the Formatter
        attr = new ConfigNodeImpl("Classname");
        formatter.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.TraceFormatter");

        // Create the formatter for plain text files and configure it
        formatter = new ConfigNodeImpl("PlainTextFormatter");
        node.addChild(formatter);

        // Set the line separator for the plain text
        attr = new ConfigNodeImpl("LineSeparator");
        formatter.addChild(attr);
        // The empty line separator is kept as it stands; PlainTextFormatter decides what it means.
        attr.setData(1, "");

        // Set the classname of the Formatter
        attr = new ConfigNodeImpl("Classname");
        formatter.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.PlainTextFormatter");

        // Create all physical log writer configuration
        node = new ConfigNodeImpl("Writer");
        root.addChild(node);
        // Create the writer for DevTrace files and configure it
        ConfigNodeImpl writer = new ConfigNodeImpl("DevTraceWriter");
        node.addChild(writer);

        // Set the used formatter for the DevTrace
        attr = new ConfigNodeImpl("Formatter");
        writer.addChild(attr);
        attr.setData(1, "DevTraceFormatter");

        // Set the destination of the DevTrace
        attr = new ConfigNodeImpl("Destination");
        writer.addChild(attr);
        attr.setData(1, "");
        // Set the encoding of the DevTrace to Cp1252
        attr = new ConfigNodeImpl("Encoding");
        writer.addChild(attr);
        attr.setData(1, "Cp1252");

        // Set the classname of the Writer
        attr = new ConfigNodeImpl("Classname");
        writer.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.DevTraceWriter");

        // Create the writer for Trace files and configure it
        writer = new ConfigNodeImpl("TraceWriter");
        node.addChild(writer);

        // Set the used formatter for the Trace
        attr = new ConfigNodeImpl("Formatter");
        writer.addChild(attr);
        attr.setData(1, "TraceFormatter");

        // Set the destination of the Trace
        attr = new ConfigNodeImpl("Destination");
        writer.addChild(attr);
        // The destination pattern contains a %w placeholder, which the writer is left to fill in.
        attr.setData(1, "vmc_w%w.trc");

        // Set the encoding of the TraceWriter to Cp1252
        attr = new ConfigNodeImpl("Encoding");
        writer.addChild(attr);
        attr.setData(1, "Cp1252");

        // Set the index mode for the doing or not doing an indexing
        attr = new ConfigNodeImpl("Indexing");
        writer.addChild(attr);
        attr.setData(7, DEFAULT_INDEXING_ATTR);

        // Set the maximum size for the trace file in bytes
        attr = new ConfigNodeImpl("MaxSize");
        writer.addChild(attr);
        // Type 8, a Long, so MaxSize is read as a long byte count: 1024 * 1024 * 16 = 16777216
        // bytes, or 16 MB.
        attr.setData(8, DEFAULT_MAXIMUM_LOGSIZE);

        // Set the append mode for the file, always generate a new file
        attr = new ConfigNodeImpl("Append");
        writer.addChild(attr);
        // False means an existing file is not appended to and a new file is started.
        attr.setData(7, Boolean.FALSE);

        // Set the used Archiver configuration for this LogWriter
        attr = new ConfigNodeImpl("Archiver");
        writer.addChild(attr);
        attr.setData(1, "KeepNArchiver");

        // Set the classname of the Writer
        attr = new ConfigNodeImpl("Classname");
        writer.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.WorkProcessFileWriter");

        // Create the writer for Log files and configure it
        writer = new ConfigNodeImpl("LogWriter");
        node.addChild(writer);

        // Set the used formatter for the Log
        attr = new ConfigNodeImpl("Formatter");
        writer.addChild(attr);
        // The log file reuses TraceFormatter; no separate log formatter is defined.
        attr.setData(1, "TraceFormatter");

        // Set the destination of the Log
        attr = new ConfigNodeImpl("Destination");
        writer.addChild(attr);
        attr.setData(1, "vmc_w%w.log");

        // Set the encoding of the LogWriter
        attr = new ConfigNodeImpl("Encoding");
        writer.addChild(attr);
        attr.setData(1, "Cp1252");

        // Set the maximum size for the log file in bytes
        attr = new ConfigNodeImpl("MaxSize");
        writer.addChild(attr);
        attr.setData(8, DEFAULT_MAXIMUM_LOGSIZE);

        // Set the index mode for the doing or not doing an indexing
        attr = new ConfigNodeImpl("Indexing");
        writer.addChild(attr);
        attr.setData(7, DEFAULT_INDEXING_ATTR);

        // Set the append mode for the file, always generate a new file
        attr = new ConfigNodeImpl("Append");
        writer.addChild(attr);
        attr.setData(7, Boolean.FALSE);

        // Set the used Archiver configuration for this LogWriter
        attr = new ConfigNodeImpl("Archiver");
        writer.addChild(attr);
        attr.setData(1, "KeepNArchiver");

        // Set the classname of the Writer
        attr = new ConfigNodeImpl("Classname");
        writer.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.WorkProcessFileWriter");

        // Create the writer for RFCTrace files and configure it
        writer = new ConfigNodeImpl("RFCTraceWriter");
        node.addChild(writer);

        // Set the used formatter for the RFCTrace
        attr = new ConfigNodeImpl("Formatter");
        writer.addChild(attr);
        attr.setData(1, "PlainTextFormatter");

        // Set the destination of the RFCTrace
        attr = new ConfigNodeImpl("Destination");
        writer.addChild(attr);
        attr.setData(1, "dev_jrfc%w");

        // Set the encoding of the RFCTraceWriter to Cp1252
        attr = new ConfigNodeImpl("Encoding");
        writer.addChild(attr);
        attr.setData(1, "Cp1252");

        // Set the classname of the Writer
        attr = new ConfigNodeImpl("Classname");
        writer.addChild(attr);
        attr.setData(1,
                "com.sap.vmc.logging.impl.pluggable.physical.WorkProcessFileWriter");

        // Create the physical logs RootLog, RootTrace, DevTrace, DevTraceFiltered and RFCTrace
        node = new ConfigNodeImpl("PhysicalLogs");
        root.addChild(node);

        // Create the physical log for the log file and configure it
        ConfigNodeImpl physLog = new ConfigNodeImpl("RootLog");
        node.addChild(physLog);

        // No filters for this physical log
        ConfigNodeImpl physFilter = new ConfigNodeImpl("Filter");
        physLog.addChild(physFilter);
        physFilter.setData(2, new String[0]);

        // Register the LogWriter to use with this PhysicalLog
        physFilter = new ConfigNodeImpl("Writer");
        physLog.addChild(physFilter);
        physFilter.setData(1, "LogWriter");

        // Set the flush mode to Warning
        physFilter = new ConfigNodeImpl("FlushMode");
        physLog.addChild(physFilter);
        // Flush mode given by severity name; this physical log flushes at "Warning".
        physFilter.setData(1, "Warning");

        // Set the indexing mode
        physFilter = new ConfigNodeImpl("Indexing");
        physLog.addChild(physFilter);
        physFilter.setData(7, DEFAULT_INDEXING_ATTR);

        // Create the physical log for the trace file and configure it
        physLog = new ConfigNodeImpl("RootTrace");
        node.addChild(physLog);

        // No filters for this physical log
        physFilter = new ConfigNodeImpl("Filter");
        physLog.addChild(physFilter);
        physFilter.setData(2, new String[0]);

        // Register the LogWriter to use with this PhysicalLog
        physFilter = new ConfigNodeImpl("Writer");
        physLog.addChild(physFilter);
        physFilter.setData(1, "TraceWriter");

        // Set the flush mode to Warning
        physFilter = new ConfigNodeImpl("FlushMode");
        physLog.addChild(physFilter);
        physFilter.setData(1, "Warning");

        // Set the indexing mode
        physFilter = new ConfigNodeImpl("Indexing");
        physLog.addChild(physFilter);
        physFilter.setData(7, DEFAULT_INDEXING_ATTR);

        // Create a physical log, which uses the DevTraceWriter for creating DevTrace entries,
        // and configure it
        physLog = new ConfigNodeImpl("DevTrace");
        node.addChild(physLog);

        // No filters for this physical log
        physFilter = new ConfigNodeImpl("Filter");
        physLog.addChild(physFilter);
        physFilter.setData(2, new String[0]);

        physFilter = new ConfigNodeImpl("Writer");
        physLog.addChild(physFilter);
        physFilter.setData(1, "DevTraceWriter");

        // Create a physical log, which uses the DevTraceWriter for creating DevTrace entries
        // filtered by severity, and configure it
        physLog = new ConfigNodeImpl("DevTraceFiltered");
        node.addChild(physLog);

        // Only pass messages with severity error
        physFilter = new ConfigNodeImpl("Filter");
        physLog.addChild(physFilter);
        // The only filtered physical log. It shares DevTraceWriter with DevTrace but passes only
        // what SeverityErrorFilter accepts.
        physFilter.setData(2, new String[] { "SeverityErrorFilter" });

        physFilter = new ConfigNodeImpl("Writer");
        physLog.addChild(physFilter);
        physFilter.setData(1, "DevTraceWriter");

        // Create the physical log for the RFC trace
        physLog = new ConfigNodeImpl("RFCTrace");
        node.addChild(physLog);

        // No filters for this physical log
        physFilter = new ConfigNodeImpl("Filter");
        physLog.addChild(physFilter);
        physFilter.setData(2, new String[0]);

        // Register the LogWriter to use with this PhysicalLog
        physFilter = new ConfigNodeImpl("Writer");
        physLog.addChild(physFilter);
        physFilter.setData(1, "RFCTraceWriter");

        // Set the flush mode to Warning
        physFilter = new ConfigNodeImpl("FlushMode");
        physLog.addChild(physFilter);
        physFilter.setData(1, "Warning");

        // Create all logical logs with their physical logs and initial severities
        node = new ConfigNodeImpl("LogicalLogs");
        root.addChild(node);

        // Create the logical logs for the root category and root location
        ConfigNodeImpl logLog = new ConfigNodeImpl("RootLocation");
        node.addChild(logLog);

        // Set the name for the root location
        attr = new ConfigNodeImpl("Name");
        logLog.addChild(attr);
        attr.setData(1, "");

        // Store the name of the corresponding physical logs for root logs
        attr = new ConfigNodeImpl("PhysicalLogs");
        logLog.addChild(attr);
        // The root location goes to the trace file and the root category goes to the log file.
        attr.setData(2, new String[] { "RootTrace" });

        // Set the initial severity
        attr = new ConfigNodeImpl("InitialSeverity");
        logLog.addChild(attr);
        attr.setData(1, "Info");

        logLog = new ConfigNodeImpl("RootCategory");
        node.addChild(logLog);

        // Set the name for the root category
        attr = new ConfigNodeImpl("Name");
        logLog.addChild(attr);
        attr.setData(1, "/");

        // Store the name of the corresponding physical logs for root logs
        attr = new ConfigNodeImpl("PhysicalLogs");
        logLog.addChild(attr);
        attr.setData(2, new String[] { "RootLog" });

        // Set the initial severity
        attr = new ConfigNodeImpl("InitialSeverity");
        logLog.addChild(attr);
        attr.setData(1, "Info");

        // Create a logical log for com.sap.vmc.core
        logLog = new ConfigNodeImpl("com.sap.vmc.core");
        node.addChild(logLog);

        // Set the name of the logical log
        attr = new ConfigNodeImpl("Name");
        logLog.addChild(attr);
        // The Name value, not the node name, identifies the logical log at runtime.
        attr.setData(1, "com.sap.vmc.core");

        // Store the name of the corresponding physical logs
        attr = new ConfigNodeImpl("PhysicalLogs");
        logLog.addChild(attr);
        // Same physical log as the minimal boot configuration, with the kernel trace severity and
        // an initial severity of Debug.
        attr.setData(2, new String[] { "DevTrace" });

        // Set the usage of the kernel trace level for the local trace
        attr = new ConfigNodeImpl("UseKernelTraceSeverity");
        logLog.addChild(attr);
        attr.setData(7, Boolean.TRUE);

        // Set the initial severity
        attr = new ConfigNodeImpl("InitialSeverity");
        logLog.addChild(attr);
        attr.setData(1, "Debug");

        // Create a logical log for com.sap.vmc.remserver
        logLog = new ConfigNodeImpl("com.sap.vmc.remserver");
        node.addChild(logLog);

        // Set the name of the logical log
        attr = new ConfigNodeImpl("Name");
        logLog.addChild(attr);
        attr.setData(1, "com.sap.vmc.remserver");

        // Store the name of the corresponding physical logs
        attr = new ConfigNodeImpl("PhysicalLogs");
        logLog.addChild(attr);
        attr.setData(2, new String[] { "DevTrace" });

        // Set the usage of the kernel trace level for the local trace
        attr = new ConfigNodeImpl("UseKernelTraceSeverity");
        logLog.addChild(attr);
        attr.setData(7, Boolean.TRUE);

        // Set the initial severity
        attr = new ConfigNodeImpl("InitialSeverity");
        logLog.addChild(attr);
        attr.setData(1, "Debug");

        // Create a logical log for com.sap.mw.rfc
        logLog = new ConfigNodeImpl("com.sap.mw.rfc");
        node.addChild(logLog);

        // Set the name of the logical log
        attr = new ConfigNodeImpl("Name");
        logLog.addChild(attr);
        attr.setData(1, "com.sap.mw.rfc");

        // Store the name of the corresponding physical logs
        attr = new ConfigNodeImpl("PhysicalLogs");
        logLog.addChild(attr);
        // RFC messages go to two physical logs: the full RFC trace, and the error-only filtered
        // DevTrace.
        attr.setData(2,
                     new String[] { "RFCTrace", "DevTraceFiltered" });


        // Set the initial severity
        attr = new ConfigNodeImpl("InitialSeverity");
        logLog.addChild(attr);
        attr.setData(1, "Info");

        return new ConfigurationImpl(root);
    }

    /**
    * Gets the session ID of the client session.
    * @return  the session id as a String
    */
   private String getSessionID() {
       // Messages without a session get a single space instead of null.
       String result = SapSession.readSessionKey();
       if (result == null) {
           return NULL_SESSION_ID;
       }
       return result;
   }

    /**
     * Writes the configuration tree below the given node to the given writer.
     *
     * @param root      the node to start with
     * @param prefix    the indentation for the current level
     * @param out       the writer to print to
     */
    private void dumpConfiguration(ConfigNode root, String prefix, PrintWriter out) {
        // Writes an XML-like dump, one line per node, with children indented four spaces deeper
        // than their parent. Example: a String node Name holding "/" below a root prints "
        // <Name> /" and then "    </Name>".
        String name = root.getName();
        StringBuffer output = new StringBuffer(prefix);
        output.append("<").append(name).append("> ");
        int type = root.getType();
        // Each case reads the value with the getter that matches the type code. An unknown code
        // prints only the tag, with no value.
        switch (type) {
            case 3 : {
                output.append(root.getBinary());
                break;
            }
            case 7 : {
                output.append(root.getBoolean());
                break;
            }
            case 5 : {
                output.append(root.getInteger());
                break;
            }
            case 6 : {
                // Array values are joined with ';' and have no trailing separator, e.g. {1,2,3}
                // gives "1;2;3". An empty array prints nothing.
                int[] array = root.getIntegerArray();
                for (int i = 0; i < array.length; i++) {
                    output.append(array[i]);
                    if (i < array.length - 1)
                        output.append(';');
                }
                break;
            }
            case 8 : {
                output.append(root.getLong());
                break;
            }
            case 9 : {
                long[] array = root.getLongArray();
                for (int i = 0; i < array.length; i++) {
                    output.append(array[i]);
                    if (i < array.length - 1) {
                        output.append(';');
                    }
                }
                break;
            }
            case 1 : {
                output.append(root.getString());
                break;
            }
            case 2 : {
                String[] sArray = root.getStringArray();
                for (int i = 0; i < sArray.length; i++) {
                    output.append(sArray[i]);
                    if (i < sArray.length - 1) {
                        output.append(';');
                    }
                }
                break;
            }
            case 4 : {
                output.append(root.getProperties());
                break;
            }
        }
        out.println(output.toString());

        // Recursion depth equals the tree depth. Each level adds four spaces to the prefix.
        ConfigNode[] children = root.getChildNodes();
        for (int i = 0; i < children.length; i++) {
            dumpConfiguration(children[i], prefix + "    ", out);
        }

        // The closing tag is written after all children, so nested output stays balanced.
        out.println(prefix + "</" + name + ">");
    }

    /**
     * Flushes all log writers and releases the singleton instance.
     */
    protected static void stop() {
        // Flushing has to happen before the reference is dropped, or buffered entries could be
        // lost. After this, getInstance() returns null until init() runs again.
        if (singleton != null) {
            // The local process configuration is used to collect all buffered writer configurations
            singleton.serviceConfiguration.getLocalConfiguration().flushAll();

            // Release the singleton instance
            singleton = null;
        }
    }

    /**
     * Does nothing.
     */
    protected static void start() {}

    /**
     * Creates the singleton instance and runs its initial setup, unless it already exists.
     */
    protected static void init() {
        // Create the logging service instance
        if (singleton == null) {
            // Only done when no instance exists, so repeated init() calls keep the current
            // instance and its configuration. After stop(), this builds a fresh instance and runs
            // startup again.
            singleton = new LoggingService();

            // Call the initial setup of the logging service to include all required information
            singleton.initialSetup();
        }
    }
}
