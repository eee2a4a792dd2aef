/*
 * Keeps the logging service's configuration in three parts and keeps them in step with other
 * instances in the same sharing domain. The parts are a basic shared configuration mapped from a
 * shared closure, a runtime configuration copied from a copy-only closure, and a local
 * configuration built from the shared one. Every change goes through staging fields: the read and
 * generate methods fill staging holders, configUpdateRunnable commits them to the closures,
 * promotes them to the active fields and then refreshes Globals. Each public entry point that
 * changes state is synchronized on the instance and runs its runnable under SHARED_CONFIG_LOCK. A
 * shared integer counter records each publication of the runtime configuration, so every instance
 * can tell whether its copy is stale.
 */
package com.sap.vmc.logging.impl.config;

import com.sap.vmc.config.Configuration;
import com.sap.vmc.config.WrongConfigException;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.internal.sharing.mutable.MutableInteger;
import com.sap.vmc.core.sharing.CopyOnlySharedClosure;
import com.sap.vmc.core.sharing.MappableSharedClosure;
import com.sap.vmc.core.sharing.NotShareableException;
import com.sap.vmc.core.sharing.SharedClassLoaderDescriptor;
import com.sap.vmc.core.sharing.SharedLock;
import com.sap.vmc.core.sharing.SharingDomain;
import com.sap.vmc.logging.impl.Globals;
import com.sap.vmc.logging.impl.ResourceKeys;
import com.sap.vmc.logging.impl.logical.LogNameString;
import com.sap.vmc.logging.impl.service.LoggingService;

import java.util.Set;

public class ServiceConfiguration implements ResourceKeys {
    /**
     * Wraps the named mappable closure together with a lazily mapped SharedConfiguration; built
     * with a configuration, it acts as a staged value that commit() publishes.
     */
    private static class SharedConfigHolder {
        private MappableSharedClosure sc = ServiceConfiguration.SHARING_DOMAIN.getMappableSharedClosure(SHARED_CONFIG_SC_NAME);
        
        private SharedConfiguration sharedConfig;
        
        SharedConfigHolder() {
        }
        
        SharedConfigHolder(SharedConfiguration sharedConfig) {
            this();
            this.sharedConfig = sharedConfig;
        }
        
        /**
         * Maps the closure on first use and caches the result. If the cast fails, it builds a
         * report comparing the class loaders of the mapped object and the expected class. When
         * both loaders are the same object, it tries the cast once more. Otherwise it returns
         * null, and the read methods treat null as "no usable shared configuration".
         */
        SharedConfiguration get() {
            try {
                if (sharedConfig == null) {
                    sharedConfig = (SharedConfiguration) sc.map();
                }
                return sharedConfig;
            } catch (ClassCastException cex) {
                {
                    // workaround - try once again
                    cex.printStackTrace();
                    Object got = sc.map();
                    StringBuffer msg = new StringBuffer();
                    msg.append("Type of mapped shared configuration: " + got.getClass());
                    msg.append("\nExpected type: " + SharedConfiguration.class);
                    ClassLoader gotCL = got.getClass().getClassLoader();
                    ClassLoader expectedCL = SharedConfiguration.class.getClassLoader();
                    msg.append("\nClassLoader of mapped shared configuration: " + gotCL);
                    msg.append("\nExpected ClassLoader: " + expectedCL);
                    // The loaders are compared by identity; only when they are the same loader
                    // does a second map and cast have a chance of succeeding.
                    boolean eq = gotCL == expectedCL;
                    msg.append("\nClassLoader '==' comparison: " + eq);
                    if (eq) {
                        msg.append("\nTrying again...");
                        try {
                            sharedConfig = (SharedConfiguration) sc.map();
                            msg.append("\nSuccess!!!");
                            System.err.println(msg.toString());
                            return sharedConfig;
                        } catch (ClassCastException e) {
                            msg.append("\nFailed again!");
                        }
                    } else {
                        // Either descriptor may be null, as the checks below handle; the
                        // side-by-side table of domain, name, flags, URLs and parents is written
                        // only when both exist.
                        SharedClassLoaderDescriptor gotDescr = SharingDomain.getSharedClassLoaderDescriptor(gotCL);
                        SharedClassLoaderDescriptor expDescr = SharingDomain.getSharedClassLoaderDescriptor(expectedCL);
                        if (gotDescr == null) {
                            msg.append("\nSharedClassLoaderDescriptor gotDescr = null!");
                        }
                        if (expDescr == null) {
                            msg.append("\nSharedClassLoaderDescriptor expDescr = null!");
                        } else {
                            if (gotDescr != null) {
                                msg.append("\n\n\t\t Got \t Expected");
                                msg.append("\nDomain:\t" + gotDescr.getDomain() + "\t " + expDescr.getDomain());
                                msg.append("\nName:  \t" + gotDescr.getName() + "\t " + expDescr.getName());
                                msg.append("\nDisabled:\t" + gotDescr.isDisabled() + "\t " + expDescr.isDisabled());
                                msg.append("\nObsolete:\t" + gotDescr.isObsolete() + "\t " + expDescr.isObsolete());
                                Object urls[] = gotDescr.getURLs();
                                msg.append("\nURLs of got ClassLoader:");
                                for (int i = 0; i < urls.length; ++i) {
                                    msg.append("\n  " + urls[i]);
                                }
                                urls = expDescr.getURLs();
                                msg.append("\nURLs of expected ClassLoader:");
                                for (int i = 0; i < urls.length; ++i) {
                                    msg.append("\n  " + urls[i]);
                                }
                                Object parents[] = gotDescr.getParents();
                                msg.append("\nParents of got ClassLoader:");
                                for (int i = 0; i < parents.length; ++i) {
                                    msg.append("\n  " + parents[i]);
                                }
                                parents = expDescr.getParents();
                                msg.append("\nParents of expected ClassLoader:");
                                for (int i = 0; i < parents.length; ++i) {
                                    msg.append("\n  " + parents[i]);
                                }
                            }
                        }
                    }
                    // The report goes to standard error and also to the tracer, together with the
                    // original cast exception.
                    System.err.println(msg.toString());
                    Tracer tracer = TracerFactory.getTracer(getClass());
                    tracer.error(msg.toString(), cex);
                }
                return null;
            }
        }
        
        /**
         * True only while the closure is both pinned and current; a holder whose closure was
         * replaced by another instance reports false, which makes configUpdateRunnable read again.
         */
        boolean isCurrent() {
            return sc.isPinned() && sc.isCurrent();
        }
        
        /**
         * Nothing is published while the closure is pinned; otherwise the staged object is created
         * in the closure.
         */
        void commit() throws NotShareableException {
            if (!sc.isPinned() && (sharedConfig != null)) {
                sc.create(sharedConfig);
                // Re-mapping after create makes sharedConfig the mapped instance, so later get()
                // and isCurrent() work on the published closure.
                sharedConfig = (SharedConfiguration) sc.map();
            }
        }
    }

    
    /**
     * Holds a private copy of the runtime configuration taken from a copy-only closure. Its
     * currency is decided by comparing the copy's version with the shared VERSION_HOLDER, not by
     * pinning.
     */
    private static class SharedRuntimeConfigHolder {
        private CopyOnlySharedClosure sc = ServiceConfiguration.SHARING_DOMAIN.getCopyOnlySharedClosure(SHARED_RT_CONFIG_SC_NAME);
        
        private SharedRuntimeConfiguration sharedRtConfig;
        
        SharedRuntimeConfigHolder() {
        }
        
        SharedRuntimeConfigHolder(SharedRuntimeConfiguration sharedRtConfig) {
            this();
            this.sharedRtConfig = sharedRtConfig;
        }
        
        SharedRuntimeConfiguration get() {
            try {
                if (sharedRtConfig == null) {
                    // A copy, not a mapping: severity and guid changes made on it stay invisible
                    // to other instances until commit() publishes them.
                    sharedRtConfig = (SharedRuntimeConfiguration) sc.copy();
                }
                return sharedRtConfig;
            }
            catch (ClassCastException cex) {
                return null;
            }
        }
        
        boolean isCurrent() {
            // Requires get() to have filled sharedRtConfig. Example: a copy with version 5 while
            // the holder reads 5 is current; after another instance commits, the holder reads 6
            // and this copy is stale.
            return sharedRtConfig.getVersion() == ServiceConfiguration.VERSION_HOLDER.get();
        }
  
        /**
         * Computes both the closure-based and the version-based check, prints the values when they
         * disagree, and returns the closure-based result.
         */
        boolean isCurrent_oldVsNew() {
            boolean result = sc.isPinned() && sc.isCurrent();  
            boolean resultNew = this.isCurrent();
            if (result != resultNew) {
                // mismatch
                System.out.println("SharedRuntimeConfig.isCurrent: Mismatch in isCurrent-methods: ");
                System.out.println("   sc.isPinned() && sc.isCurrent() : " + result);
                System.out.println("   sharedRtConfig.getVersion : " + sharedRtConfig.getVersion());
                System.out.println("   found version " + ServiceConfiguration.VERSION_HOLDER.get());
                System.out.println("   sc.isPinned() && sc.isCurrent() : " + (sc.isPinned() && sc.isCurrent()));
            }
            return result;          
        }
        
        /**
         * Publishes when the closure is not pinned or the copy reports a change. Example: the
         * holder reads 3, the copy is stamped 4 and created, then the holder is set to 4. This
         * instance then counts as current, while copies still stamped 3 elsewhere become stale.
         */
        void commit() throws NotShareableException {
            if ((sharedRtConfig != null) && ((!sc.isPinned()) || sharedRtConfig.hasChanged())) {
                // The flag is cleared before create, so the object handed to create carries no
                // pending change.
                sharedRtConfig.clearChangeFlag();
                int version = ServiceConfiguration.VERSION_HOLDER.get();
                version++;
                sharedRtConfig.setVersion(version);
                sc.create(sharedRtConfig);
                // The counter is written only after create returns; if create throws
                // NotShareableException, the version stays as it was.
                ServiceConfiguration.VERSION_HOLDER.set(version);
            }
        }
    }

    
    /**
     * Ids 1 to 4 are handled by sharedRtConfigDispatchRunnable and ids 5 to 8 by guidRegistryRun;
     * any other id is ignored without a commit.
     */
    public static final int SRT_CONFIG_SET_EFFECTIVE_SEVERITY = 1;
    public static final int SRT_CONFIG_SET_MIN_SEVERITY = 2;
    public static final int SRT_CONFIG_SET_MAX_SEVERITY = 3;
    public static final int SRT_CONFIG_RESET_TREE_SEVERITY = 4;
    public static final int SRT_CONFIG_ADD_GUID = 5;
    public static final int SRT_CONFIG_REMOVE_GUID = 6;
    public static final int SRT_CONFIG_GET_READER_CONFIGS = 7;
    public static final int SRT_CONFIG_GET_ONE_READER_CONFIG = 8;
    
    /**
     * Every closure and the lock named below live under this domain path, so all instances that
     * resolve it share them.
     */
    public static final SharingDomain SHARING_DOMAIN = 
        SharingDomain.getRootSharingDomain().getSharingDomain("vmc").getSharingDomain("Logging");
    private static final String SHARED_CONFIG_SC_NAME = "BasicConfiguration";
    private static final String SHARED_RT_CONFIG_SC_NAME = "RuntimeConfiguration";
    private static final String SHARED_RT_VERSION_SC_NAME = "RuntimeConfigurationVersion";
    /**
     * This single lock guards every read and write of the three closures and of the version
     * counter.
     */
    private static final SharedLock SHARED_CONFIG_LOCK = 
        ServiceConfiguration.SHARING_DOMAIN.getSharedLock(SHARED_CONFIG_SC_NAME);

    /**
     * Static fields initialize in textual order; SHARING_DOMAIN and SHARED_CONFIG_LOCK are
     * declared above, so getGlobalVersionHolder finds them set. Moving this field above them would
     * make it see null.
     */
    public static final MutableInteger VERSION_HOLDER = ServiceConfiguration.getGlobalVersionHolder();
    
    /**
     * Maps by name without taking the lock; the result is true once any instance has published a
     * basic configuration.
     */
    public static boolean isSharedConfigExisting() {
        return SHARING_DOMAIN.getMappableSharedClosure(SHARED_CONFIG_SC_NAME).map() != null;
    }
    
    /**
     * Active holders. They are replaced only in step 2 of configUpdateRunnable and stay null until
     * the first successful configure.
     */
    private SharedConfigHolder sharedConfiguration;
    private SharedRuntimeConfigHolder sharedRuntimeConfiguration;
    private LocalConfiguration localConfiguration;
    /**
     * Staging values exist only during one run of configUpdateRunnable; the finally block there
     * always clears them.
     */
    private SharedConfigHolder staggingSharedConfig;
    private SharedRuntimeConfigHolder staggingSharedRuntimeConfig;
    private LocalConfiguration staggingLocalConfig;
    
    /**
     * Input fields are set by a synchronized caller just before a runnable runs under the shared
     * lock. Results come back through configurationException and hasChanged. Because one helper is
     * reused, these fields stay consistent only while callers hold the instance monitor.
     */
    private class ConfigChangeHelper {
        Runnable sharedRtConfigDispatchRunnable;
        Runnable configUpdateRunnable;
        SharedLock sharedLock;
        int methodId;
        int severity;
        LogNameString internedName;
        Configuration configuration;
        String path;
        WrongConfigException configurationException;
        boolean doReconfigure = false;
        boolean hasChanged; 
        
        ConfigChangeHelper(final ServiceConfiguration serviceConfig) {
            this.configUpdateRunnable = new Runnable() {
                public void run() {
                    try {
                        // Outputs are reset on each run, so an error from an earlier call is not
                        // reported again.
                        ConfigChangeHelper.this.configurationException = null;
                        ConfigChangeHelper.this.hasChanged = false;
                        // Step 1: check if an update is necessary
                        if ((sharedConfiguration != null) && !ConfigChangeHelper.this.doReconfigure) {
                            // check: is sharedConfiguration still uptodate
                            if (! sharedConfiguration.isCurrent()) {
                                // read again
                                readSharedAndLocalConfiguration();
                                // The active shared configuration went stale because another
                                // instance published, so it is reread and Globals must be
                                // refreshed.
                                ConfigChangeHelper.this.hasChanged = true;
                            }
                        } else {
                            // either first initialization (aka configuration) or "reconfigure" has been called
                            // read it again, maybe it was initialized by another instance
                            if (!ConfigChangeHelper.this.doReconfigure) {
                                // only for "configure"
                                readSharedAndLocalConfiguration();
                                // For configure, a configuration is generated only when nothing
                                // was published yet. Example: if a second instance calls configure
                                // after the first one has published,
                                // readSharedAndLocalConfiguration stages the published one, and
                                // this instance's configuration argument is ignored.
                                if ((staggingSharedConfig == null) && (ConfigChangeHelper.this.configuration != null) && (ConfigChangeHelper.this.path != null)) {
                                    generateSharedAndLocalConfiguration(ConfigChangeHelper.this.configuration, ConfigChangeHelper.this.path);
                                }
                            } else {
                                // For reconfigure, the given configuration always replaces the
                                // published one. With a null configuration or path nothing is
                                // staged, but hasChanged is still set below.
                                if ((ConfigChangeHelper.this.configuration != null) && (ConfigChangeHelper.this.path != null)) {
                                    generateSharedAndLocalConfiguration(ConfigChangeHelper.this.configuration, ConfigChangeHelper.this.path);
                                }
                            }
                            ConfigChangeHelper.this.hasChanged = true;
                        }
                        if ((sharedRuntimeConfiguration != null) && !ConfigChangeHelper.this.doReconfigure) {
                            // check: is it still uptodate
                            if (! sharedRuntimeConfiguration.isCurrent()) {
                                readSharedRuntimeConfiguration();
                                ConfigChangeHelper.this.hasChanged = true;
                            }
                        } else {
                            // either first initialization (aka configuration) or "reconfigure" has been called
                            // read it again, maybe it was initialized by another instance
                            if (!ConfigChangeHelper.this.doReconfigure) {
                                // only for "configure"
                                readSharedRuntimeConfiguration();
                                // Runtime generation runs after the shared part because
                                // generateSharedRuntimeConfiguration builds from the shared and
                                // local configuration just staged.
                                if (staggingSharedRuntimeConfig == null) {
                                    generateSharedRuntimeConfiguration();
                                }
                            } else {
                                // Reconfigure builds a fresh runtime configuration from the staged
                                // or active shared configuration instead of copying the published
                                // one.
                                generateSharedRuntimeConfiguration();
                            }
                            ConfigChangeHelper.this.hasChanged = true;
                        }
                        // Step 2: replace by new config if necessary
                        // (the order is important!)
                        if ((staggingSharedConfig != null) && (staggingSharedConfig.get() != null)) {
                            // Commit comes before promotion: if commit throws, the active fields
                            // keep their old holders and the finally block drops the staged ones.
                            // The shared part is committed before the runtime part, which was
                            // derived from it.
                            staggingSharedConfig.commit();
                            sharedConfiguration = staggingSharedConfig;
                        }
                        // staggingLocalConfig is only ever set together with staggingSharedConfig,
                        // so the two are promoted as a pair.
                        if (staggingLocalConfig != null) {
                            localConfiguration = staggingLocalConfig;
                        }
                        if ((staggingSharedRuntimeConfig != null) && (staggingSharedRuntimeConfig.get() != null)) {
                            staggingSharedRuntimeConfig.commit();
                            sharedRuntimeConfiguration = staggingSharedRuntimeConfig;
                        }
                        // Step 3: update Globals if necessary and provide warning
                        if ((sharedConfiguration != null) && (localConfiguration != null) && (sharedRuntimeConfiguration != null)) {
                            if (ConfigChangeHelper.this.hasChanged) {
                                Globals.update(LoggingService.getInstance(), serviceConfig, sharedConfiguration.get(), 
                                               sharedRuntimeConfiguration.get(), localConfiguration);
                            }
                        } else {
                            // the configuration isn't complete
                            LoggingService ls = LoggingService.getInstance();
                            ls.log(600, ls.getServiceResource("LS06"), null, null);
                        }
                    } catch (WrongConfigException cex) {
                        // The exception is stored rather than thrown, because the runnable cannot
                        // throw checked exceptions. configure rethrows it and updateConfiguration
                        // prints it, and the finally block still runs after the return.
                        ConfigChangeHelper.this.configurationException = cex;
                        return;
                    } catch (NotShareableException nex) {
                        // TODO: Define and use corresponding exception!!!
                        nex.printStackTrace();
                        // A sharing failure is turned into a WrongConfigException with the LS08
                        // text, so configure throws a single checked type.
                        ConfigChangeHelper.this.configurationException = new WrongConfigException(LoggingService.getInstance().getServiceResource("LS08"));
                        return;
                    } finally {
                        ServiceConfiguration.this.staggingSharedConfig = null;
                        ServiceConfiguration.this.staggingLocalConfig = null;
                        ServiceConfiguration.this.staggingSharedRuntimeConfig = null;
                        // Resetting doReconfigure here means a later updateConfiguration never
                        // repeats a reconfigure.
                        ConfigChangeHelper.this.doReconfigure = false;
                    }
                } // configUpdateRunnable.run method
            };
            
            // Refreshes the configuration first so the severity change lands on the latest runtime
            // copy, then applies exactly one change selected by methodId and publishes it.
            this.sharedRtConfigDispatchRunnable = new Runnable() {
                public void run() {
                    ConfigChangeHelper.this.configUpdateRunnable.run();
                    // now the configuration is definitely uptodate
                    if (sharedRuntimeConfiguration == null) {
                        return;
                    }
                    switch (ConfigChangeHelper.this.methodId) {
                        case SRT_CONFIG_SET_EFFECTIVE_SEVERITY:
                            sharedRuntimeConfiguration.get().setEffectiveSeverity(ConfigChangeHelper.this.internedName, ConfigChangeHelper.this.severity);
                            break;
                        case SRT_CONFIG_SET_MIN_SEVERITY:
                            sharedRuntimeConfiguration.get().setMinSeverity(ConfigChangeHelper.this.internedName, ConfigChangeHelper.this.severity);
                            break;
                        case SRT_CONFIG_SET_MAX_SEVERITY:
                            sharedRuntimeConfiguration.get().setMaxSeverity(ConfigChangeHelper.this.internedName, ConfigChangeHelper.this.severity);
                            break;
                        case SRT_CONFIG_RESET_TREE_SEVERITY:
                            sharedRuntimeConfiguration.get().resetSeverityInSubtree(ConfigChangeHelper.this.internedName);
                            break;
                        default:
                            return; // undefined method id
                    }
                    try {
                        // commit publishes when the copy reports a change or its closure is
                        // unpinned, and stamps the next version number.
                        sharedRuntimeConfiguration.commit();
                    } catch (NotShareableException nex) {
                        LoggingService ls = LoggingService.getInstance();
                        ls.log(600, ls.getServiceResource("LS07"), null, nex);
                    }
                }
            };
        }
        
        /**
         * Layout of args: args[0] is the Integer method id. Add takes {id, guid String,
         * physicalLogID Integer, reader config}; the other ids take {id, key}. The two read ids
         * return before the commit. The write ids commit and return null. Example: removeGuid("g")
         * passes {6, "g"}, whose length 2 passes the check.
         */
        Object guidRegistryRun(Object[] args) {
            this.configUpdateRunnable.run();
            // now the configuration is definitely uptodate
            if ((sharedRuntimeConfiguration == null) || (args.length < 1)) {
                return null;
            }
            int methodId = ((Integer) args[0]).intValue();
            switch (methodId) {
                case SRT_CONFIG_ADD_GUID:
                    if (args.length != 4) {
                        throw new IllegalArgumentException("4 Arguments needed for method SRT_CONFIG_ADD_GUID");
                    }
                    String guid = (String) args[1];
                    int physicalLogID = ((Integer) args[2]).intValue();
                    PhysicalLogReaderConfiguration readerConfig = 
                        (PhysicalLogReaderConfiguration) args[3]; 
                    sharedRuntimeConfiguration.get().addGuid(physicalLogID, guid, readerConfig); 
                    break;
                case SRT_CONFIG_REMOVE_GUID:
                    if (args.length != 2) {
                        throw new IllegalArgumentException("2 Arguments needed for method SRT_CONFIG_REMOVE_GUID");
                    }
                    guid = (String) args[1];
                    sharedRuntimeConfiguration.get().removeGuid(guid); 
                    break;
                case SRT_CONFIG_GET_READER_CONFIGS:
                    if (args.length != 2) {
                        throw new IllegalArgumentException("2 Arguments needed for method SRT_CONFIG_GET_READER_CONFIGS");
                    }
                    // Read cases return straight from the refreshed copy and skip the commit
                    // below, so they never bump the version.
                    physicalLogID = ((Integer) args[1]).intValue();
                    // update NOT necessary here!
                    return sharedRuntimeConfiguration.get().getReaderConfigs(physicalLogID);
                case SRT_CONFIG_GET_ONE_READER_CONFIG:
                    if (args.length != 2) {
                        throw new IllegalArgumentException("2 Arguments needed for method SRT_CONFIG_GET_ONE_READER_CONFIG"); 
                    }
                    guid = (String) args[1];
                    // update NOT necessary here!
                    return sharedRuntimeConfiguration.get().getReaderConfig(guid); 
                default:
                    return null; // undefined method id
            }
            try {
                sharedRuntimeConfiguration.commit();
            } catch (NotShareableException nex) {
                LoggingService ls = LoggingService.getInstance();
                ls.log(600, ls.getServiceResource("LS07"), null, nex);
            }
            return null;
        }
    } // class ServiceConfiguration.ConfigChangeHelper
    
    /**
     * One helper per instance; its runnables read and write this instance's holder and staging
     * fields.
     */
    private ConfigChangeHelper configChangeHelper = new ConfigChangeHelper(this);
    
    /**
     * With reconfigure false, an existing published configuration is adopted and the argument is
     * used only if none exists; with true, the argument replaces it. Holding the monitor keeps
     * other calls from overwriting the helper fields during the locked run.
     */
    synchronized public void configure(Configuration configuration, String path, boolean reconfigure) throws WrongConfigException {
        configChangeHelper.doReconfigure = reconfigure;
        configChangeHelper.configuration = configuration;
        configChangeHelper.path = path;
        SHARED_CONFIG_LOCK.executeLocked(configChangeHelper.configUpdateRunnable);
        if (configChangeHelper.configurationException != null) {
            throw configChangeHelper.configurationException;
        }
    }
    
    /**
     * sharedConfiguration and sharedRuntimeConfiguration stay null until a configure has promoted
     * them, so these getters need a completed configure first.
     */
    public SharedConfiguration getSharedConfiguration() {
        return sharedConfiguration.get();
    }
    
    public SharedRuntimeConfiguration getSharedRuntimeConfiguration() {
        return sharedRuntimeConfiguration.get();
    }
    
    public LocalConfiguration getLocalConfiguration() {
       	return localConfiguration;
    }
    
    synchronized public void dispatchRuntimeConfigChange(int methodId, LogNameString internedName, int severity) {
        // These changes must be done under a Shared Lock!
        configChangeHelper.methodId = methodId;
        configChangeHelper.severity = severity;
        configChangeHelper.internedName = internedName;
        // Holding the monitor keeps methodId, severity and internedName unchanged until the locked
        // runnable has read them.
        SHARED_CONFIG_LOCK.executeLocked(configChangeHelper.sharedRtConfigDispatchRunnable);
    }
    
    synchronized public void addGuid(final int physicalLogID, final String guid, final PhysicalLogReaderConfiguration readerConfig) {
        // The order guid, then physicalLogID, matches guidRegistryRun, which reads args[1] as a
        // String and args[2] as an Integer.
        Object[] args = new Object[] {new Integer(SRT_CONFIG_ADD_GUID), guid, new Integer(physicalLogID), readerConfig};
        SHARED_CONFIG_LOCK.executeLockedWithResult(new SharedLock.RunnableWithResult(args) {
            public Object run(Object[] args) { return configChangeHelper.guidRegistryRun(args); };
        });
    }
    
    synchronized public void removeGuid(final String guid) {
        // A null guid is rejected here, before the shared lock is taken.
        if (guid == null) {
            throw new NullPointerException("guid");
        }
        Object[] args = new Object[] {new Integer(SRT_CONFIG_REMOVE_GUID), guid};
        SHARED_CONFIG_LOCK.executeLockedWithResult(new SharedLock.RunnableWithResult(args) {
            public Object run(Object[] args) { return configChangeHelper.guidRegistryRun(args); };
        });
    }
    
    /**
     * Returns null when there is no runtime configuration yet; otherwise the result comes from the
     * refreshed copy without publishing anything.
     */
    synchronized public Set getReaderConfigs(final int physicalLogID) {
        Object[] args = new Object[] {new Integer(SRT_CONFIG_GET_READER_CONFIGS), new Integer(physicalLogID)};
        Object result = SHARED_CONFIG_LOCK.executeLockedWithResult(new SharedLock.RunnableWithResult(args) {
            public Object run(Object[] args) { return configChangeHelper.guidRegistryRun(args); };
        });
        return (Set) result;
    }
    
    synchronized public PhysicalLogReaderConfiguration getReaderConfig(final String guid) {
        Object[] args = new Object[] {new Integer(SRT_CONFIG_GET_ONE_READER_CONFIG), guid};
        Object result = SHARED_CONFIG_LOCK.executeLockedWithResult(new SharedLock.RunnableWithResult(args) {
            public Object run(Object[] args) { return configChangeHelper.guidRegistryRun(args); };
        });
        return (PhysicalLogReaderConfiguration) result;
    }
    
    /**
     * Reads the holders without the lock or the monitor, so the answer reflects the closure state
     * only at the moment of the call.
     */
    public boolean isSharedAndLocalConfigurationUptodate() {
        return (sharedConfiguration != null) && sharedConfiguration.isCurrent();
    }

    public boolean isSharedRuntimeConfigurationUptodate() {
        return (sharedRuntimeConfiguration != null) && sharedRuntimeConfiguration.isCurrent();
    }
    
    /**
     * Runs the refresh with doReconfigure false; the configuration and path kept from the last
     * configure call are reused if nothing has been published yet.
     */
    synchronized public void updateConfiguration() {
        // possibly updates the configuration, if it is outdated
        SHARED_CONFIG_LOCK.executeLocked(configChangeHelper.configUpdateRunnable);
        if (configChangeHelper.configurationException != null) {
            // TODO: Provide error message!
            configChangeHelper.configurationException.printStackTrace();
        }
    }
    
    /**
     * Both staging fields are nulled first, so a WrongConfigException from a constructor leaves no
     * half-built pair behind. The local configuration is derived from the new shared one.
     */
    private void generateSharedAndLocalConfiguration(Configuration configuration, String path) throws WrongConfigException {
        // These changes must be done under a Shared Lock!
        staggingSharedConfig = null;
        staggingLocalConfig = null;
        SharedConfiguration newShConfig = new SharedConfiguration(configuration, path);
        staggingSharedConfig = new SharedConfigHolder(newShConfig);
        staggingLocalConfig = new LocalConfiguration(newShConfig);
    }

    private void generateSharedRuntimeConfiguration()  {
        // These changes must be done under a Shared Lock!
        staggingSharedRuntimeConfig = null;
        // Without any shared configuration, staged or active, no runtime configuration can be
        // built, and staging stays null.
        if ((staggingSharedConfig == null) && (sharedConfiguration == null)) {
            return;
        }
        // A staged configuration is preferred over the active one, so the runtime configuration
        // matches what step 2 is about to commit.
        SharedConfiguration sharedCfg = staggingSharedConfig == null ? sharedConfiguration.get() : staggingSharedConfig.get();
        LocalConfiguration localCfg = staggingLocalConfig == null ? localConfiguration : staggingLocalConfig;
        staggingSharedRuntimeConfig = new SharedRuntimeConfigHolder(new SharedRuntimeConfiguration(sharedCfg, localCfg));
    }

    /**
     * Copies the published runtime configuration; if nothing is published or the cast fails,
     * staging is reset to null so the caller may generate instead.
     */
    private void readSharedRuntimeConfiguration() {
        // These changes must be done under a Shared Lock!
        staggingSharedRuntimeConfig = new SharedRuntimeConfigHolder();
        if (staggingSharedRuntimeConfig.get() == null) {
            staggingSharedRuntimeConfig = null;
        }
    }
    
    /**
     * Maps the published basic configuration and derives a local configuration from it. Any
     * failure leaves both staging fields null, which lets the configure path fall back to
     * generating.
     */
    private void readSharedAndLocalConfiguration() {
        // These changes must be done under a Shared Lock!
        staggingSharedConfig = new SharedConfigHolder();
        if (staggingSharedConfig.get() != null) {
            try {
                staggingLocalConfig = new LocalConfiguration(staggingSharedConfig.get());
            } catch (WrongConfigException coex) {
                coex.printStackTrace();
                staggingSharedConfig = null;
                staggingLocalConfig = null;
            }
        } else {
            staggingSharedConfig = null;
            staggingLocalConfig = null;
        }
    }
    
    /**
     * Maps the counter without the lock first. If nothing is mapped, it unpins the closure and
     * checks again under the lock, so only one instance creates the counter and the others find
     * it. A new counter starts at 0, so the first runtime commit stamps version 1.
     */
    private static MutableInteger getGlobalVersionHolder() {
        final MappableSharedClosure closure = SHARING_DOMAIN.getMappableSharedClosure(SHARED_RT_VERSION_SC_NAME);
        MutableInteger versionObj = (MutableInteger) closure.map();
        if (versionObj == null) {
            // nothing mapped yet
            closure.unpin();
            versionObj = (MutableInteger) SHARED_CONFIG_LOCK.executeLockedWithResult(new SharedLock.RunnableWithResult(){

                public Object run(Object[] args) {
                    MutableInteger versionObj = (MutableInteger) closure.map();
                    if (versionObj != null) {
                        return versionObj;
                    }
                    // create a new version holder
                    try {
                        closure.create(new MutableInteger(0));
                    } catch (NotShareableException exc) {
                        // The checked exception is wrapped; because this runs from a static
                        // initializer, it aborts initialization of the class.
                        throw new RuntimeException(exc);
                    }
                    return (MutableInteger) closure.map();
                }});
        }
        return versionObj;
    }
}
